/*
 * Loads the signed-in employee's detail record once in onInit (request 10012) and shows it as two
 * tabs. onSuccess converts the basic and job sections into lists, wraps each in a
 * UserDetailFragment and hands both to a pager adapter. Failure and error only clear the loading
 * indicator.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.UserApi;
import com.client.xrxs.com.xrxsapp.bean.UserInfoDetailModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.fragments.UserDetailFragment;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.NoticeViewBar;

import java.util.ArrayList;
import java.util.List;

public class UserDetailPresenter extends BasePresenter implements ApiCallback {

    private NoticeViewBar viewBar;

    public UserDetailPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onInit() {
        viewBar = new NoticeViewBar(activity,true);
        setCallback(this);
        sendRequest(RetrofitFactory.createService(UserApi.class).getUserEmployeeDetail(), 10012);
    }

    @Override
    public void onListLoaded(int requestCode, List result) {

    }

    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> result) {
        // Both lists start empty, so a missing section still produces a tab with no rows instead
        // of a null list.
        List<UserInfoDetailModel> userBasicInfo = new ArrayList<>();
        List<UserInfoDetailModel> userJobInfo = new ArrayList<>();
        if (result.containsKey("basicInfo")) {
            userBasicInfo = JsonUtils.convertList((List) result.get("basicInfo"), UserInfoDetailModel.class);
        }
        if (result.containsKey("jobInfo")) {
            userJobInfo = JsonUtils.convertList((List) result.get("jobInfo"), UserInfoDetailModel.class);
        }
        // The request code is not checked here, because the only request sent is 10012.
        List<Fragment> fragments = new ArrayList<>();
        // Fragment order must match the title order in setupTabs: basic info first, then job info.
        UserDetailFragment basic = new UserDetailFragment(userBasicInfo);
        UserDetailFragment job = new UserDetailFragment(userJobInfo);
        fragments.add(basic);
        fragments.add(job);

        setupTabs(fragments);
        viewBar.dismissLoading();
    }

    @Override
    public void onFailure(int requestCode, Integer code, String message) {
        viewBar.dismissLoading();
    }

    @Override
    public void onError(int requestCode, Throwable error) {
        viewBar.dismissLoading();
    }

    private void setupTabs(List<Fragment> fragments) {
        List<String> titles = new ArrayList<>();
        titles.add("个人信息");
        titles.add("岗位信息");
        // The activity must be a FragmentActivity, because the cast is needed to reach the support
        // fragment manager; any other activity makes this throw ClassCastException.
        PagerFragmentAdapter pager = new PagerFragmentAdapter(((FragmentActivity) activity).getSupportFragmentManager(), fragments, titles);

        viewBar.setPagerAdapter(pager);
    }

    public NoticeViewBar getViewBar() {
        return viewBar;
    }
}
