/*
 * Places the view bar built by EmployeeListPresenter into the base layout and routes its clicks.
 * The presenter is created in onCreateView, and the pager can call setUserVisibleHint before that,
 * which is why the visibility hook checks for null. Two of the clicks open other screens, one
 * passing the presenter's dimension list and the other its selected department index; the third
 * opens the presenter's department picker.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.AbilityRankActivity;
import com.client.xrxs.com.xrxsapp.activity.MyTeamAbilityDataActivity;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.EmployeeListPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.AbilityViewBar;

/**
 * Clicks on the presenter's view bar come back through onViewClick as the clicked view's id.
 */
public class TeamAbilityFragment extends BaseViewPagerFragment implements ViewClickListener {
    private EmployeeListPresenter controller;

    private AbilityViewBar viewBar;

    /**
     * The dimension list goes into a Bundle as a parcelable array list, and the Bundle is sent
     * under extra "data". The opened activity therefore reads the bundle first, then
     * "dimensionList". The screen slides in from the right.
     */
    private void openActivity(Class clz) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), clz);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("dimensionList", controller.getDimensions());
        intent.putExtra("data", bundle);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    /**
     * Passes only the presenter's selected department index, as "departmentPosition", and slides
     * the new screen in from the bottom.
     */
    private void openDepartmentActivity(Class clz) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), clz);
        intent.putExtra("departmentPosition", controller.getSelectedIndex());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_y_move);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity_base is inflated without a parent; its ll_main container receives the root view
        // of the presenter's view bar.
        rootView = inflater.inflate(R.layout.activity_base, null);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_main);
        controller = new EmployeeListPresenter(getActivity());
        viewBar = controller.getEmployeeViewBar();
        viewBar.setClickListener(this);
        layout.addView(viewBar.getRootView());
        return rootView;
    }

    @Override
    public void onViewClick(int viewId) {
        // Clicks on any other view id are ignored.
        switch (viewId) {
            case R.id.tv_more:
                openDepartmentActivity(AbilityRankActivity.class);
                break;
            case R.id.btn_data:
                openActivity(MyTeamAbilityDataActivity.class);
                break;
            case R.id.tv_change_department:
                controller.showDepartmentPicker();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (controller != null) {
            // Visibility in the pager is passed to the presenter's setShowMessages once the
            // presenter exists.
            controller.setShowMessages(visible);
        }
    }
}
