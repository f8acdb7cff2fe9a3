/*
 * Changes the user's phone number in two stages, chosen by MobileChangePresenter.isCodeEnabled().
 * While it is true, the code button sends a code to the current number read from preferences, and
 * confirm verifies that code. Otherwise the code button and confirm use the new number typed into
 * the view bar. The presenter supplies the MobileViewBar, whose clicks return through onViewClick.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.presenter.MobileChangePresenter;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.MobileViewBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:修改手机号界面
 */
public class UpdatePhoneActivity extends BaseActivity implements ViewClickListener {
    private TitleBarManager title_bar;
    private MobileChangePresenter phonePresenter;
    private SharedPreferences sp;
    private MobileViewBar phoneInput;
    /**
     * Current number, read in onCreate from the preferences key "mobile", with the empty default
     * when nothing is stored.
     */
    private String phone = "";

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.tv_back:
                //返回
                finishWithTransition();
                break;
            case R.id.et_phone:
                //手机号输入框处于编辑状态
                phoneInput.focusInput(0);
                break;
            case R.id.et_code:
                //验证码输入框处于编辑状态
                phoneInput.focusInput(1);
                break;
            case R.id.tv_get_code:
                // True selects the old-number stage and false the new-number stage; the same test
                // chooses the branch for confirm.
                if (phonePresenter.isCodeEnabled()) {
                    //验证旧的手机号
                    if (DeviceInfo.hasText(phone) && phone.length() == 11) {
                        //获取验证码
                        phonePresenter.sendCode(phone);
                    } else {
                        //提示用户
                        Toasts.makeCenteredToast("用户信息异常，请重新登录后再试", this).show();
                    }
                } else {
                    // In the new-number stage, the typed number must be non-empty and exactly 11
                    // characters long.
                    if (DeviceInfo.hasText(phoneInput.getPhone()) && phoneInput.getPhone().length() == 11) {
                        phonePresenter.sendNewCode(phoneInput.getPhone());
                    } else {
                        Toasts.makeCenteredToast("请输入手机号", this).show();
                    }
                }
                break;
            case R.id.btn_confirm:
                if (phonePresenter.isCodeEnabled()) {
                    //提交旧的手机号和验证码
                    if (DeviceInfo.isEmptyOrNull(phone)) {
                        Toasts.makeCenteredToast("用户数据异常，请重新登录后再试", this).show();
                        return;
                    }
                    if (DeviceInfo.isEmptyOrNull(phoneInput.getCode())) {
                        Toasts.makeCenteredToast("请输入验证码", this).show();
                        return;
                    }
                    // Code and number are set on the presenter before verifyCodes() is called.
                    phonePresenter.setOldCode(phoneInput.getCode());
                    phonePresenter.setMobile(phone);
                    phonePresenter.verifyCodes();
                } else {
                    //提交新的手机号和验证码
                    phonePresenter.setNewMobile(phoneInput.getPhone());
                    phonePresenter.setNewCode(phoneInput.getCode());
                    phonePresenter.submitMobileChange();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        //初始化Presenter
        phonePresenter = new MobileChangePresenter(this);
        //获取viewBar
        phoneInput = phonePresenter.getViewBar();
        phoneInput.setClickListener(this);
        //顶部栏
        title_bar = new TitleBarManager(this, false);
        title_bar.setBlankTitleBar();
        LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_main);
        mainView.addView(title_bar.getView());
        mainView.addView(phoneInput.getRootView());
        sp = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                MODE_PRIVATE);
        //获取当前用户的手机号，展示
        phone = sp.getString("mobile", "");
        // The stored number is shown in the tip, which stays empty after the label when
        // preferences hold none.
        phoneInput.showTip("验证当前手机号：" + phone);
    }

    @Override
    public void onPause() {
        // Umeng page tracking: onPageEnd here pairs with onPageStart in onResume under the same
        // page name.
        MobclickAgent.onPageEnd("UpdatePhone");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UpdatePhone");
    }

}
