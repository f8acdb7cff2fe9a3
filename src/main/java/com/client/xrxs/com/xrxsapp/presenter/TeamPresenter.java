/*
 * Builds the team page's tab pager after asking the server whether a member tab should appear.
 * onInit creates the view and sends request 10044. onSuccess reads haveMemberTab and calls
 * addTabs, which builds the fragments and their titles in matching order and hands them to the
 * view.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.fragments.TeamAbilityFragment;
import com.client.xrxs.com.xrxsapp.fragments.TeamDepartmentFragment;
import com.client.xrxs.com.xrxsapp.fragments.TeamEmployeeFragment;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.MyTeamTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * team main page.
 */
public class TeamPresenter extends BasePresenter implements ApiCallback {
    /** view bar. */
    private MyTeamTabView viewBar;

    public TeamPresenter(Activity activity) {
        super(activity);
    }

    /**
     * add tab to viewBar.
     * @param haveMember haveMember
     */
    private void addTabs(boolean haveMember) {
        // Tabs come in the order department, then the optional member tab, then ability. With
        // haveMember false the pager has two pages, department and ability; with true it has
        // three.
        List<Fragment> ls = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        ls.add(new TeamDepartmentFragment());
        titles.add("部门");
        if (haveMember) {
            ls.add(new TeamEmployeeFragment());
            titles.add("成员");
        }
        ls.add(new TeamAbilityFragment());
        titles.add("能力");
        // The activity is cast to FragmentActivity to get the support fragment manager, so the
        // host must be one.
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(
                ((FragmentActivity) activity).getSupportFragmentManager(),
                ls, titles);
        viewBar.setTabAdapter(adapter);
    }

    @Override
    public void onInit() {
        viewBar = new MyTeamTabView(activity);
        setCallback(this);
        viewBar.showLoading("加载中...");
        sendRequest(RetrofitFactory.createService(WorkApi.class)
                .haveMemberTab(), 10044);
    }

    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> result) {

        switch (requestCode) {
            case 10044:
                // Only the exact value "0" hides the member tab; any other value, including "1",
                // shows it. The key must be present, because its value is read with toString.
                if (DeviceInfo.equalsNullSafe(result.get("haveMemberTab")
                        .toString(), "0")) {
                    addTabs(false);
                } else {
                    addTabs(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(final int requestCode, final Integer code, final String msg){
        viewBar.dismissLoading();
    }

    @Override
    public void onError(final int requestCode, final Throwable error){
        viewBar.dismissLoading();
    }

    @Override
    public void onListLoaded(int requestCode, List lst) {
    }

    public MyTeamTabView getViewBar() {
        return viewBar;
    }
}
