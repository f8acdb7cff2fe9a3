/*
 * Places the view bar built by MyTeamPresenter into the base layout and turns its clicks into
 * calls to the presenter. The presenter is created in onCreateView, so setUserVisibleHint, which
 * the pager can call earlier, passes on visibility only once it exists.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.MyTeamPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.TeamDepartmentViewBar;

/**
 * The presenter's toolbar reports clicks through onViewClick as view ids; each of the three rows
 * opens its own dialog.
 */
public class TeamDepartmentFragment extends BaseViewPagerFragment implements ViewClickListener {
    private MyTeamPresenter controller;

    private TeamDepartmentViewBar viewBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity_base's ll_main container receives the root view of the presenter's view bar.
        rootView = inflater.inflate(R.layout.activity_base, null);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_main);
        controller = new MyTeamPresenter(getActivity());
        viewBar = controller.getViewBar();
        viewBar.setClickListener(this);
        layout.addView(viewBar.getRootView());
        return rootView;
    }

    @Override
    public void onViewClick(int viewId) {
        // Clicks on any other view id are ignored.
        switch (viewId) {
            case R.id.rl_department:
                controller.showDepartmentDialog();
                break;
            case R.id.rl_date:
                controller.showDateDialog();
                break;
            case R.id.rl_type:
                controller.showTypeDialog();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (controller != null) {
            // Visibility in the pager is passed to the presenter's setShowing.
            controller.setShowing(visible);
        }
    }
}
