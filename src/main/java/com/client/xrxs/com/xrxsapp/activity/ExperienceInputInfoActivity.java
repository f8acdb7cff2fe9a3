/*
 * Hosts the trial-account input form: onCreate takes mobile from the intent, builds a
 * LoginPresenter for it, and stacks a blank title bar and the presenter's view. Confirm runs
 * validateAndLogin, a tap on the company field scrolls to the focused input, and back finishes
 * with the slide-out animation.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.LoginPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.ExperienceInputBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

/**
 * 体验账号登陆页面
 * BaseActivity skips the quick clock-in and the clipboard check for this page.
 */
public class ExperienceInputInfoActivity extends BaseActivity implements ViewClickListener {

    private ExperienceInputBar inputView;
    // 信息输入页面
    private LoginPresenter inputPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        final String mobile = getIntent().getStringExtra("mobile");
        LinearLayout rootContainer = (LinearLayout) findViewById(R.id.ll_main);
        TitleBarManager titleBarManager = new TitleBarManager(this, false);
        titleBarManager.setBlankTitleBar();

        inputPresenter = new LoginPresenter(this, mobile);
        inputView = inputPresenter.getLoginView();
        inputView.setClickListener(this);
        rootContainer.addView(titleBarManager.getView());
        rootContainer.addView(inputView.getRootView());
    }

    /**
     * Every permission result calls inputPresenter.startLocation, whatever its code or grant
     * state. The superclass handler is not called, so BaseActivity's own startLocation never runs
     * from this page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 9992 is LoginPresenter's request: its location fix and the trial login go on from here.
        inputPresenter.startLocation();
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_confirm:
                inputPresenter.validateAndLogin();
                break;
            case R.id.et_company:
                inputView.scrollToFocusedInput();
                break;
            case R.id.iv_back:
                finishWithTransition();
                // There is no default branch; other view ids are ignored.
                break;
        }
    }
}
