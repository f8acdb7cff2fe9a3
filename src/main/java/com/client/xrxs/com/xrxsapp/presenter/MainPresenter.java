/*
 * Sets up the main screen's three-tab pager and handles an optional launch route given to the
 * constructor. The constructor fixes the order: create the tab bar, register this as callback,
 * then call setupPager, which builds the fragments, attaches the adapter and calls handleRoute if
 * a route is pending, and finally select tab 0. handleRoute sends a read receipt and opens the
 * target screen for its route type. The remaining methods show the update dialog and pass message
 * changes to the feed fragment.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.logger.Logger;
import com.client.xrxs.com.xrxsapp.activity.H5Activity;
import com.client.xrxs.com.xrxsapp.activity.NoticeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.TaskDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.api.IndexApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.fragments.FeedFragment;
import com.client.xrxs.com.xrxsapp.fragments.UserinfoFragment;
import com.client.xrxs.com.xrxsapp.fragments.WorkFragment;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.MainTabsView;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends BasePresenter implements ApiCallback {
    private FeedFragment feedFragment;
    private List<Fragment> fragments;
    /**
     * Launch route given by the caller; only a routeType above 1 counts as a route.
     */
    private int routeType;
    private String routeId;

    private MainTabsView tabBar;

    /**
     * Cleared by handleRoute so that a later setupPager call does not repeat the route.
     */
    private boolean hasRoute = false;
    private Bundle routeBundle;

    private ViewPager.OnPageChangeListener pageChangeListener;

    public MainPresenter(Activity activity, ViewPager.OnPageChangeListener listener, int routeType, String routeId, Bundle routeBundle) {
        super(activity);

        this.routeType = routeType;
        this.routeId = routeId;
        // For example, routeType 1 gives no route, while 5 routes to a notice.
        hasRoute = routeType > 1;
        this.routeBundle = routeBundle;
        this.pageChangeListener = listener;

        tabBar = new MainTabsView(activity, true);

        // Set before setupPager, whose handleRoute may send a request.
        setCallback(this);

        setupPager();

        // Selects the first tab, which is the feed fragment in setupPager's order.
        tabBar.selectTab(0);
    }

    @Override
    public void onInit() {


    }

    @Override
    public void onSuccess(int requestCode, ArrayMap<String, Object> data) {
        switch (requestCode) {

            case 10007: // clock-in
                Toasts.makeCenteredToast("打卡成功", activity.getApplication()).show();
                break;

            // On a successful read receipt, an update broadcast is sent to local receivers.
            case 10036: // feed read receipt
                Logger.debug("feed已读回执发送成功");
                Intent intent = new Intent();
                intent.setAction("ACTION_BROADCAST_UPDATE_MESSAGE");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                break;

        }
    }

    @Override
    public void onFailure(int requestCode, Integer errorCode, String errorMsg) {
        // Failures and errors only end loading; no request code has its own handling.
        tabBar.dismissLoading();
    }

    @Override
    public void onError(int requestCode, Throwable tr) {
        tabBar.dismissLoading();
    }

    @Override
    public void onListLoaded(int requestCode, List result) {

    }


    /**
     * The read receipt is sent for every route type using routeId. Types 2, 3, 4, 6, 7 and 8 open
     * H5Activity (isNeedZoom defaults to true), 5 opens a notice, and 10 opens a task unless
     * status is "2". Any other type only sends the receipt. The bundle must be non-null for the
     * handled types.
     */
    public void handleRoute(int routeType, String routeId, Bundle bundle) {
        // 已读回执
        sendRequest(RetrofitFactory.createService(IndexApi.class).readFeedCallback(routeId), 10036);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (routeType == 2 ||
                routeType == 3 ||
                routeType == 4 ||
                routeType == 6 ||
                routeType == 7 ||
                routeType == 8) {
            intent.setClass(activity, H5Activity.class);
            intent.putExtra("url", bundle.getString("url"));
            intent.putExtra("title", bundle.getString("title"));
            intent.putExtra("isNeedZoom", bundle.getBoolean("isNeedZoom", true));
            activity.startActivity(intent);

        } else if (routeType == 5) {
            intent.setClass(activity, NoticeDetailActivity.class);
            intent.putExtra("noticeId", bundle.getString("noticeId"));
            activity.startActivity(intent);

        } else if (routeType == 10) {
            if (DeviceInfo.equalsNullSafe(bundle.getString("status"), "2")) {
                Toasts.makeCenteredToast("该任务已被撤回", activity).show();
            } else {
                intent.setClass(activity, TaskDetailActivity.class);
                intent.putExtra("taskId", bundle.getString("taskId"));
                activity.startActivity(intent);
            }

        }

        hasRoute = false;
    }


    /**
     * 展示新版本
     *
     * @param bundle
     */
    public void showUpdateDialog(Bundle bundle) {

        // Bundle.getBoolean gives false when the key is absent, so a missing flag means an
        // optional update.
        boolean isForce = bundle.getBoolean("isForcedUpdate");
        String version = bundle.getString("latestVersion");
        String description = bundle.getString("description");
        final String downloadUrl = bundle.getString("downloadUrl");
        final String downloadLink = bundle.getString("downloadLink");


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("版本更新");
        builder.setMessage(description);
        builder.setCancelable(false);
        // A forced update shows no cancel button and cannot be dismissed, so the only way out is
        // the confirm button.
        if (!isForce) {
            builder.setNegativeButton("取消", null);
        }

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens downloadLink with ACTION_VIEW and then finishes the activity.
                intent.setData(Uri.parse(downloadLink));
                activity.startActivity(intent);
                activity.finish();
            }
        });
        builder.show();
    }


    /**
     * This overload updates a feed entry, while the single-argument one removes it.
     */
    public void showMessage(String content, boolean extend) {
        feedFragment.updateFeed(content, extend);
    }

    public void showMessage(String content) {
        feedFragment.removeFeed(content);
    }

    /**
     * Each call makes new fragments; the list order sets the tab index: 0 feed, 1 work, 2 user
     * info.
     */
    public void setupPager() {
        fragments = new ArrayList<>();
        feedFragment = new FeedFragment();
        WorkFragment workFragment = new WorkFragment();
        UserinfoFragment userinfoFragment = new UserinfoFragment();

        fragments.clear();
        fragments.add(feedFragment);
        fragments.add(workFragment);
        fragments.add(userinfoFragment);

        PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(((FragmentActivity) activity).getSupportFragmentManager(),
                fragments);

        // The adapter is attached before any route is handled.
        tabBar.setPagerAdapter(pagerFragmentAdapter, pageChangeListener);

        //通知启动路由处理
        if (hasRoute) {
            handleRoute(routeType, routeId, routeBundle);
        }
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public MainTabsView getTabBar() {
        return tabBar;
    }
}
