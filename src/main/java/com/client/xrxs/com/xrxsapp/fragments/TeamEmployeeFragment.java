/*
 * Places the view bar built by EmployeeSearchPresenter into the base layout and toggles its search
 * mode on clicks: the search id expands it and the cancel id collapses it. The presenter is
 * created in onCreateView, and setUserVisibleHint passes on visibility only after that.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.EmployeeSearchPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.TeamEmployeeViewBar;

/**
 * Implements ViewClickListener so the view bar can report clicks as view ids.
 */
public class TeamEmployeeFragment extends BaseViewPagerFragment implements ViewClickListener {
    private EmployeeSearchPresenter controller;

    private TeamEmployeeViewBar viewBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.activity_base,null);
        LinearLayout layout=(LinearLayout) rootView.findViewById(R.id.ll_main);
        controller=new EmployeeSearchPresenter(getActivity());
        viewBar=controller.getViewBar();
        viewBar.setClickListener(this);
        layout.addView(viewBar.getRootView());
        return rootView;
    }

    @Override
    public void onViewClick(int viewId) {
        // Search mode is changed on the view bar directly, not through the presenter. Other ids
        // are ignored.
        switch (viewId){
            case R.id.tv_cancel:
                viewBar.collapseSearch();
                break;
            case R.id.tv_search:
                viewBar.expandSearch();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The controller is null until onCreateView runs, and the pager can call this method
        // before then.
        if(controller!=null){
            controller.setShowing(visible);
        }
    }
}
