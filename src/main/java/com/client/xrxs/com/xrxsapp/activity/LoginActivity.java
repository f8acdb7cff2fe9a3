/*
 * Builds the login screen from the LoginView owned by a MobileLoginPresenter, below a blank title
 * bar, and turns each tap reported through onViewClick into a presenter call: sending a
 * verification code for an 11-character phone, or logging in with phone and code. The customer
 * service number comes from the user-centre shared preferences, empty if none was stored, and is
 * used both as help text and in the service dialog. Back exits the whole app instead of returning
 * to an earlier screen.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.presenter.MobileLoginPresenter;
import com.client.xrxs.com.xrxsapp.sdk.pingback.Model.ActivityEnum;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.viewbar.LoginView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements ViewClickListener {

    private MobileLoginPresenter loginPresenter;
    private LoginView loginView;
    private String customerServiceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        this.loginPresenter = new MobileLoginPresenter(this);
        this.loginView = this.loginPresenter.getLoginView();
        this.loginView.setClickListener(this);

        TitleBarManager titleBar = new TitleBarManager(this, false);
        titleBar.setBlankTitleBar();
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        mainLayout.addView(titleBar.getView());
        mainLayout.addView(this.loginView.getRootView());
        // Read once in onCreate, so a number saved later is only seen when this screen is created
        // again.
        SharedPreferences preferences = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", MODE_PRIVATE);
        this.customerServiceNumber = preferences.getString("customerServiceNumber", "");
        this.loginView.setPhotoHelpText(this.customerServiceNumber);
    }

    @Override
    protected void onDestroy() {
        if (this.loginPresenter != null) {
            // Stops the presenter's code countdown so that it does not keep running after the
            // screen is gone.
            this.loginPresenter.cancelCountdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // Back finishes this screen, lets Umeng save its session data before the process is
            // killed, then asks AppManager to exit the app; super.onKeyDown is skipped for this
            // key.
            finish();
            MobclickAgent.onKillProcess(this);
            AppManager.getInstance().exitApp();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onViewClick(int actionId) {
        switch (actionId) {
            case R.id.et_phone:
                this.loginView.scheduleScroll();
                break;
            case R.id.et_code:
                this.loginView.scheduleScroll();
                break;
            case R.id.tv_get_code:
                // Only the length is checked: "12345" shows the format toast, and any 11
                // characters go to the presenter.
                if (this.loginView.getPhone().length() == 11) {
                    this.loginPresenter.sendVerifyCode(this.loginView.getPhone());
                } else {
                    Toasts.makeCenteredToast("手机号格式错误", this).show();
                }
                break;
            case R.id.btn_login:
                // Phone and code are passed as typed, with no check here.
                this.loginPresenter.login(this.loginView.getPhone(), this.loginView.getCode());
                break;
            case R.id.tv_photo_help:
                // Falls through into default, which only breaks.
                this.loginView.showServiceDialog(this.customerServiceNumber);
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("Login");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Login");
        // Every resume starts Umeng page timing and reports the login page URL to StatsSDK.
        StatsSDK.postActivity(ActivityEnum.Login.getUrl());
    }

}
