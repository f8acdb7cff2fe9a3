/*
 * Shows one notice's detail page: the "noticeId" extra goes to a NoticeDetailPresenter, whose view
 * bar holds a web view. The activity passes its resume, pause and destroy callbacks on to that
 * view bar, so the web content follows the activity's lifecycle.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.presenter.NoticeDetailPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.NoticeDetailViewBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

/**
 * 公告详情，extra "noticeId"
 */
public class NoticeDetailActivity extends BaseActivity {
    private NoticeDetailViewBar viewBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_main);
        TitleBarManager titleBar = new TitleBarManager(this, statusBarTinted);
        titleBar.setTitleWithBack("公告详情");
        viewBar = new NoticeDetailPresenter(this, getIntent().getStringExtra("noticeId")).getViewBar();
        mainView.addView(titleBar.getView());
        mainView.addView(viewBar.getRootView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewBar.resumeWebView();
    }

    @Override
    protected void onPause() {
        // The web view is paused before super.onPause and resumed after super.onResume, so it only
        // runs between the two.
        viewBar.pauseWebView();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        viewBar.clearWebCookies();
        super.onDestroy();
    }
}
