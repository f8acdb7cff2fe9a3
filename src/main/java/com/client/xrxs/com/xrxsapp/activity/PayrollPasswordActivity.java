/*
 * Payroll password screen, built from a PasswordPresenter view bar placed under a title bar inside
 * activity_base's ll_main container. The boolean "isSet" extra chooses the mode: true submits a
 * new password, false verifies the existing one. The presenter and the view bar's title are both
 * told the mode in onCreate. The view bar reports clicks back through onViewClick. The reset link
 * leaves for MobileConfirmActivity and closes this screen.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.PasswordPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.PayrollPasswordView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

public class PayrollPasswordActivity extends BaseActivity  implements ViewClickListener{

    private LinearLayout container;
    private PasswordPresenter passwordPresenter;
    private PayrollPasswordView passwordViewBar;
    private TitleBarManager navBar;
    /**
     * Defaults to false when the extra is absent, which means verify mode. PayrollWarnActivity
     * launches this screen with true.
     */
    private boolean isSet =false;
    private int status =0;

    private void openPasswordReset() {
            startPage(MobileConfirmActivity.class);
            // Finishing here means that pressing back from the reset flow does not return to this
            // screen.
            finish();
    }
    private void confirmPassword() {
        String password = passwordViewBar.getPassword();
        // Input shorter than four characters is silently ignored. For example, "123" triggers no
        // presenter call, while "1234" goes on to submit or verify.
        if (password.length() >= 4) {
            if (isSet) {
                passwordPresenter.submitPassword();
            } else {
                passwordPresenter.verifyOldPassword();
            }
        }
    }
    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.btn_confirm:
                confirmPassword();
                break;
            case R.id.tv_password_reset:
                openPasswordReset();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base);
        // Read before the presenter is built, because both setShowPassword and setTitleState take
        // it.
        isSet = getIntent().getBooleanExtra("isSet", false);
        container = (LinearLayout) findViewById(R.id.ll_main);
        passwordPresenter = new PasswordPresenter(this);
        passwordPresenter.setShowPassword(isSet);
        passwordViewBar = passwordPresenter.getViewBar();
        passwordViewBar.setClickListener(this);
        passwordViewBar.setTitleState(isSet, status);
        navBar = new TitleBarManager(this, statusBarTinted);
        navBar.setTitle("工资条");
        container.addView(navBar.getView());
        container.addView(passwordViewBar.getRootView());
    }

    /**
     * onPause and onResume bracket the analytics page "PayrollPassword".
     */
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("PayrollPassword");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PayrollPassword");
    }

}
