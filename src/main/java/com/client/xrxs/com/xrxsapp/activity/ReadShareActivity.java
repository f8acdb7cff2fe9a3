/*
 * Shows a shared article in a web-backed view bar from ReadSharePresenter. The view bar is built
 * with the "url" extra, and its content is loaded by the "feedId" extra. The title starts empty
 * and is replaced whenever a local broadcast with action ACTION_BROADCAST_UPDATE_ARTICLE_TITLE
 * arrives carrying a "title" extra. Lifecycle events are passed on: pause and resume go to the web
 * view, activity results go to the view bar, and destroy unregisters the receiver and clears web
 * data.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.presenter.ReadSharePresenter;
import com.client.xrxs.com.xrxsapp.viewbar.ReadShareViewBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

public class ReadShareActivity extends BaseActivity {
    private TitleBarManager navBar;
    private ReadShareViewBar viewBar;
    private UpdateTitleReceiver titleReceiver;

    /**
     * An inner, non-static class, so that onReceive can reach this activity's navBar.
     */
    public class UpdateTitleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            navBar.setTitleWithBack(title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewBar.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String feedId = getIntent().getStringExtra("feedId");
        String url = getIntent().getStringExtra("url");
        titleReceiver = new UpdateTitleReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_BROADCAST_UPDATE_ARTICLE_TITLE");
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app reach
        // it. It is paired with unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(titleReceiver, intentFilter);
        setContentView(R.layout.activity_base);
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_main);

        navBar = new TitleBarManager(this, statusBarTinted);
        navBar.setTitleWithBack("");
        ReadSharePresenter presenter = new ReadSharePresenter(this, url);
        viewBar = presenter.getViewBar();
        container.addView(navBar.getView());
        container.addView(viewBar.getRootView());
        // The load starts only after both views have been added to the container.
        presenter.loadDetail(feedId);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        viewBar.pauseWebView();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        viewBar.resumeWebView();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(titleReceiver);
        viewBar.clearWebData();
        super.onDestroy();
    }
}
