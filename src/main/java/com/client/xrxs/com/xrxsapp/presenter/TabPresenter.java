/*
 * Loads the notice tab list and turns it into a fragment pager with one NoticeFragment per tab.
 * onInit builds the tab view and requests the list under 10001. onListLoaded hands the result to
 * showTabs, which either fills the pager or reports that nothing came back.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;

import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.api.NoticeApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.bean.TabListModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.fragments.NoticeFragment;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.NoticeViewBar;

import java.util.ArrayList;
import java.util.List;

public class TabPresenter extends BasePresenter implements ApiCallback {
    /** tab view bar. */
    private NoticeViewBar tabBar;
    /** tab data. */
    private List<TabListModel> tabs;

    public TabPresenter(final Activity act) {
        super(act);
    }

    @Override
    public void onInit() {
        tabBar = new NoticeViewBar(activity, true);
        setCallback(this);
        sendListRequest(RetrofitFactory.createService(NoticeApi.class)
                .getNoticeTableList(), 10001);
    }

    @Override
    public void onSuccess(final int requestCode, final ArrayMap<String, Object> result) {
    }

    @Override
    public void onFailure(final int requestCode, final Integer code, final String msg){
        tabBar.dismissLoading();
    }

    @Override
    public void onError(final int requestCode, final Throwable error){
        tabBar.dismissLoading();
    }

    @Override
    public void onListLoaded(final int requestCode, final List list) {
        // Any list result is treated as the tab list, whatever its request code.
        showTabs(list);
    }

    /**
     * bind data to view.
     * @param data pager data
     */
    private void showTabs(final List data) {
        // A null or empty list dismisses the loading indicator and shows a "no data" toast instead
        // of a pager.
        if (data != null && data.size() > 0) {
            tabs = JsonUtils.convertList(data, TabListModel.class);
            List<Fragment> ls = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            int l = tabs.size();
            for (int i = 0; i < l; i++) {
                // Each fragment gets its tab id and its position, and titles is filled in the same
                // order, so title i labels fragment i.
                ls.add(new NoticeFragment(tabs.get(i).getTabId(), i));
                titles.add(tabs.get(i).getTabName());
            }
            // The host activity must be a FragmentActivity, since the cast supplies the support
            // fragment manager for the pager.
            PagerFragmentAdapter adapter = new PagerFragmentAdapter(
                    ((FragmentActivity) activity).getSupportFragmentManager()
                    , ls, titles);
            tabBar.setPagerAdapter(adapter);
        } else {
            tabBar.dismissLoading();
            Toasts.makeCenteredToast("无数据", activity).show();
        }
    }

    public NoticeViewBar getTabBar() {
        return tabBar;
    }

}
