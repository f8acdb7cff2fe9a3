/*
 * Puts the JobViewBar from a HomePresenter into the base layout and routes its clicks. Clock-in,
 * apply types and leave go to the presenter, while share and search open new screens. The host
 * activity drives two more steps from outside: startClockLocation after a permission answer, and
 * onActivityResult for 9991. Both are guarded, because the presenter exists only after
 * onCreateView.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.SearchActivity;
import com.client.xrxs.com.xrxsapp.activity.ShareActivity;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.HomePresenter;
import com.client.xrxs.com.xrxsapp.viewbar.JobViewBar;

/**
 * 工作页：功能入口、打卡、申请、请假和搜索。
 */
public class WorkFragment extends BaseViewPagerFragment implements ViewClickListener {

    private HomePresenter homePresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_base, null);

        LinearLayout mainView = (LinearLayout) rootView
                .findViewById(R.id.ll_main);

        // Created per view, so each onCreateView replaces the presenter and its bar.
        homePresenter = new HomePresenter(getActivity());

        JobViewBar jobBar = homePresenter.getViewBar();

        jobBar.setClickListener(this);

        mainView.addView(jobBar.getRootView());

        return rootView;
    }

    @Override
    public void onViewClick(int viewId) {
        // The value switched on is a clicked view id.
        switch (viewId) {
            case R.id.ll_clock:
                homePresenter.clockIn();
                break;
            case R.id.ll_apply:
                homePresenter.showApplyTypes();
                break;
            case R.id.ll_leave:
                homePresenter.applyLeave();
                break;
            case R.id.ll_share:
                // Started without a transition override, unlike search.
                startActivity(new Intent(getActivity(), ShareActivity.class));
                break;
            case R.id.rl_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                // Called right after startActivity, so the search page slides in from the right.
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_x_move);
                break;
        }
    }

    /**
     * Runs the clock-in's location once the permission request has been answered.
     */
    public void startClockLocation() {
        // May be called before onCreateView has made the presenter, and then does nothing.
        if (homePresenter != null)
            homePresenter.startLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9991: an apply or leave page was closed, so the badges may have changed.
        if (requestCode == 9991 && homePresenter != null) {
            // Reloads the tiles whatever the result code was.
            homePresenter.loadFunctions();
        }
    }
}
