/*
 * Shows the notice screen: a title bar with a back button sits above the tab bar that a
 * TabPresenter builds for this activity, both added in order to the ll_main layout of
 * activity_base.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.presenter.TabPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

/**
 * 公告：one tab per notice tab of the company
 */
public class MyNoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_main);
        TitleBarManager titleBar = new TitleBarManager(this, statusBarTinted);
        titleBar.setTitleWithBack("公告");
        mainView.addView(titleBar.getView());
        // The presenter is not kept in a field; only its tab bar's root view is added.
        mainView.addView(new TabPresenter(this).getTabBar().getRootView());
    }
}
