/*
 * Shows the ability-rank screen. onCreate builds an AbilityRankPresenter from the
 * "departmentPosition" extra, takes the view it creates, and adds a gradient title bar and then
 * that view to the base layout. Tapping the department text opens the presenter's department
 * picker, and the close icon ends the screen with a slide-out animation. The dismiss receiver is
 * registered with LocalBroadcastManager in onCreate and removed in onDestroy, so it hears the
 * dismiss action only while the activity exists.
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
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.AbilityRankPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.AbilityRankView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

/**
 * Hosts the ability-rank view. The view reports clicks back through onViewClick, and a local
 * broadcast hides its loading indicator.
 */
public class AbilityRankActivity extends BaseActivity implements ViewClickListener {

    /**
     * Built once in onCreate and asked for the department picker when the department text is
     * tapped.
     */
    private AbilityRankPresenter presenter;
    /**
     * Read by the receiver, which may run at any time while it is registered, hence the null check
     * there.
     */
    private AbilityRankView rankView;
    /**
     * Held in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private DismissDialogReceiver dismissReceiver;

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.tv_department:
                presenter.showDepartmentPicker();
                break;
            case R.id.iv_close:
                finishWithTransition();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Position 0 is used when the starting intent carries no "departmentPosition" extra.
        int defaultPosition = getIntent().getIntExtra("departmentPosition", 0);
        dismissReceiver = new DismissDialogReceiver();
        //注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BROADCAST_DISMISS_ABILITY_RANK_DIALOG");
        // The receiver reacts only to this one action string; a broadcast must use exactly the
        // same text to hide the loading indicator.
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver, filter);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_main);
        presenter = new AbilityRankPresenter(this, defaultPosition);
        rankView = presenter.getPagerBar();
        // Clicks inside the rank view are routed to onViewClick; ids other than the department
        // text and close icon fall to the default case and do nothing.
        rankView.setClickListener(this);
        final TitleBarManager titleBar = new TitleBarManager(this, false);
        titleBar.setGradientBlankTitle();
        rootLayout.addView(titleBar.getView());
        rootLayout.addView(rankView.getRootView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the local broadcast manager would keep a reference to a receiver of a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
    }

    @Override
    public void finishWithTransition() {
        finish();
        // Called right after finish so the two slide animations replace the default closing
        // animation.
        overridePendingTransition(R.anim.slide_y_move, R.anim.slide_bottom_out);
    }

    public class DismissDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing if no view has been set yet.
            if (rankView != null) {
                rankView.dismissLoading();
            }
        }
    }
}
