/*
 * Shows the new-message list built by a MessagePresenter under a title bar, and keeps it in step
 * with feeds deleted elsewhere. A local broadcast carrying "feedId" is routed by
 * DeleteFeedReceiver to the presenter's removeFeed. The receiver is registered at the end of
 * onCreate and unregistered in onDestroy.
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
import com.client.xrxs.com.xrxsapp.presenter.MessagePresenter;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

/**
 * 新消息列表
 */
public class NewMessageActivity extends BaseActivity {
    private MessagePresenter presenter;
    private DeleteFeedReceiver deleteFeedReceiver;

    /**
     * Drops the messages of a feed deleted on its detail page.
     */
    public class DeleteFeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // presenter is assigned in onCreate before the receiver is registered, so it is always
            // set when a broadcast can arrive.
            presenter.removeFeed(intent.getStringExtra("feedId"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_main);
        TitleBarManager titleBar = new TitleBarManager(this, statusBarTinted);
        titleBar.setTitleWithBack("新消息");
        presenter = new MessagePresenter(this);
        mainView.addView(titleBar.getView());
        mainView.addView(presenter.getViewBar().getRootView());
        deleteFeedReceiver = new DeleteFeedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BROADCAST_DELETE_FEED");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteFeedReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy, the reverse of onCreate's order, stops broadcasts
        // from reaching the presenter once teardown begins.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteFeedReceiver);
        super.onDestroy();
    }
}
