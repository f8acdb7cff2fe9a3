/*
 * Shows the team tabs under a title bar and closes their loading indicator when a local broadcast
 * arrives. onCreate registers the receiver and then builds the TeamPresenter's view bar, and
 * onDestroy unregisters the receiver. The receiver reaches the view bar through the activity's
 * field.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.presenter.TeamPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.MyTeamTabView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

/**
 * 我的团队: the team tabs. The loading shown while the tabs are fetched closes when the department
 * tab's data has arrived (local broadcast from MyTeamPresenter).
 */
public class MyTeamActivity extends BaseActivity {

    private MyTeamTabView viewBar;
    private DismissDialogReceiver dismissReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        dismissReceiver = new DismissDialogReceiver();
        IntentFilter filter = new IntentFilter();
        // The action string must match the one the sender uses; LocalBroadcastManager delivers
        // only within this app's process.
        filter.addAction("ACTION_BROADCAST_DISMISS_MYTEAM_DIALOG");
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver, filter);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_main);
        TitleBarManager titleBar = new TitleBarManager(this, statusBarTinted);
        titleBar.setTitleWithBack("我的团队");
        viewBar = new TeamPresenter(this).getViewBar();
        rootLayout.addView(titleBar.getView());
        rootLayout.addView(viewBar.getRootView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; without it the manager keeps a reference
        // to the receiver and, through the receiver, to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
    }

    /**
     * An inner, non-static class so it can read viewBar. The null check covers a broadcast that
     * arrives before viewBar is assigned.
     */
    public class DismissDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewBar != null) {
                viewBar.dismissLoading();
            }
        }
    }
}
