/*
 * Shows the user's personal details: UserDetailPresenter supplies a NoticeViewBar, placed under a
 * title bar reading "个人信息". The bar starts in its loading state. Page start and end are reported
 * to Umeng analytics as "UserinfoDetail".
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.presenter.UserDetailPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.NoticeViewBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:个人信息界面
 */
public class UserInfoDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base);
        LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_main);
        NoticeViewBar tabView = new UserDetailPresenter(this).getViewBar();
        TitleBarManager title_bar = new TitleBarManager(this, statusBarTinted);
        title_bar.setTitle("个人信息");
        mainView.addView(title_bar.getView());
        mainView.addView(tabView.getRootView());
        //显示加载视图
        tabView.showLoading("加载中...");
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("UserinfoDetail");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserinfoDetail");
    }

}
