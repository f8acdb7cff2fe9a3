/*
 * Drives the phone login screen by request code. Results of sendRequest return to onSuccess,
 * onFailure or onError tagged 10011 for the code, 10010 for login and 10009 for the push id. A
 * code reply stores codeId in verifyCodeId, which login then sends with the phone number and the
 * typed code. countdownSeconds and countdownHandler run the code button's countdown and reset it
 * to 60 when it runs out or the code request fails. onInit creates the LoginView and animation
 * every other method uses, so it has to run first.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.jpush.android.api.JPushInterface;

import com.logger.Logger;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.api.AccountApi;
import com.client.xrxs.com.xrxsapp.api.IndexApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.helper.UserPrefs;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.LoginView;

import java.util.List;

/**
 * Login screen presenter. It sends the verification code with a 60-second countdown, logs in, and
 * then uploads the device token.
 */
public class MobileLoginPresenter extends BasePresenter implements ApiCallback {
    private LoginView loginView;
    /**
     * Filled from the 10011 response and sent with login. It stays "" if login runs before any
     * code was sent.
     */
    private String verifyCodeId = "";
    /**
     * Loaded once in onInit and replayed on the code button at each tick.
     */
    private Animation countdownAnimation;
    /**
     * Seconds left, shared by startCountdown, the handler and both reset paths.
     */
    private int countdownSeconds = 60;

    public MobileLoginPresenter(Activity activity) {
        super(activity);

    }

    @Override
    public void onInit() {
        loginView = new LoginView(activity, true);
        // Routes this presenter's request results to its own onSuccess, onFailure and onError.
        setCallback(this);

        countdownAnimation = AnimationUtils.loadAnimation(activity, R.anim.animation_empty);
    }

    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> data) {
        switch (requestCode) {
            case 10010: // login

                // Plain casts: each value must be a String or null in the reply, or the cast
                // throws.
                String token = (String) data.get("token");
                String isExperience = (String) data.get("isExperience");
                String experienceMsg = (String) data.get("experienceMsg");
                // Saved first, before the 10009 request below is sent.
                UserPrefs.putPref("token", token);

                // Same preferences file from which FeedDetailPresenter reads "employeeId".
                SharedPreferences.Editor editor = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE).edit();
                editor.putString("companyId", (String) data.get("companyId"));
                editor.putString("company", (String) data.get("company"));
                editor.putString("employeeId", (String) data.get("employeeId"));
                editor.apply();

                StatsSDK.bindCompanyId(activity, (String) data.get("companyId"));
                StatsSDK.bindUserId(activity, (String) data.get("employeeId"));
                Toasts.makeCenteredToast("登录成功", activity).show();

                loginView.dismissLoading();

                // The push registration id is uploaded right after login as 10009; that result is
                // only logged.
                String deviceToken = JPushInterface.getRegistrationID(activity);
                // The version code becomes text through + "", and brand and model are joined with
                // one space.
                sendRequest(RetrofitFactory.createService(IndexApi.class).uploadDeviceToken(deviceToken, "android", DeviceInfo.getVersionCode(activity) + "", DeviceInfo.getOsVersion(), DeviceInfo.getBrand() + " " + DeviceInfo.getModel()), 10009);


                // Experience accounts stay on this screen with a tip dialog instead of opening the
                // main screen.
                if (DeviceInfo.equalsNullSafe(isExperience, "1")) {
                    // Passes false here, while a 2008 login failure passes true.
                    loginView.showTipDialog(experienceMsg, false);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, MainActivity.class);
                    intent.putExtra("isLoginSuccess", true);
                    activity.startActivity(intent);

                    // Finished, so going back from the main screen does not return to login.
                    activity.finish();
                }

                break;
            case 10011: // verify code sent

                loginView.onVerifyCodeSent();
                // String.valueOf turns a missing "codeId" into the text "null".
                verifyCodeId = String.valueOf(data.get("codeId"));
                Toasts.makeCenteredToast("验证码已发送", activity).show();

                break;
            case 10009: // device token uploaded
                Logger.info("Upload DeviceToken Success!");
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Integer errorCode, String errorMsg) {
        // Every failure ends the loading, whichever request it was.
        loginView.dismissLoading();
        if (requestCode == 10010) {
            // Error 2008 shows the message in a dialog; any other error shows it as a toast.
            if (errorCode == 2008) {
                loginView.showTipDialog(errorMsg, true);
            } else {
                Toasts.makeCenteredToast(errorMsg, activity).show();
            }
        } else if (requestCode == 10011) {
            // The code request failed, so the countdown is stopped and the button restored with
            // the count back at 60.
            cancelCountdown();

            // Same text, colour and count as the handler's end-of-countdown branch, so change the
            // two together.
            loginView.setCodeText("获取验证码");
            loginView.setCodeTextColor(Color.parseColor("#26a69a"));
            loginView.setCodeClickable(true);
            countdownSeconds = 60;

        }


    }

    @Override
    public void onError(int requestCode, Throwable tr) {
        loginView.dismissLoading();
    }

    /**
     * Left empty, so any list result is ignored.
     */
    @Override
    public void onListLoaded(int requestCode, List result) {

    }

    public void sendVerifyCode(String phoneNumber) {
        // The countdown starts before the request is sent; a failed request undoes it.
        startCountdown();
        sendRequest(RetrofitFactory.createService(AccountApi.class).sendVerifyCode(phoneNumber), 10011);

    }

    // 倒计时
    private void startCountdown() {
        // Shows the full count, e.g. "60秒", then greys and disables the button so no second code
        // request can start while it runs.
        loginView.setCodeText(countdownSeconds + "秒");
        loginView.setCodeClickable(false);
        loginView.setCodeTextColor(Color.parseColor("#ff888888"));

        // The first tick comes after one second, and each tick schedules the next.
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Each tick lowers the count by one, e.g. "60秒" then 59 down to 1. At 0 the button is
     * re-enabled and the count reset to 60.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The default Handler constructor binds to the looper of the thread that builds the
            // presenter, so ticks run there; only what 0 is handled.
            switch (msg.what) {
                case 0:
                    // Trace: after "60秒", ticks take the count to 59, 58 … 1 and reschedule each
                    // time; the tick that takes 1 to 0 restores the button, so a full run is 60
                    // one-second ticks.
                    if (decrementCountdown() <= 0) {
                        loginView.setCodeText("获取验证码");
                        loginView.setCodeTextColor(Color.parseColor("#26a69a"));
                        loginView.setCodeClickable(true);
                        countdownSeconds = 60;
                    } else {
                        loginView.setCodeText(countdownSeconds + "秒");

                        // Each tick schedules only the next one, so removing message 0 stops the
                        // whole chain.
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        // Reset before starting, so the animation plays again on every tick and
                        // not only the first.
                        countdownAnimation.reset();
                        loginView.startCodeAnimation(countdownAnimation);
                    }

                    break;
            }
        }
    };

    private int decrementCountdown() {
        // Pre-decrement, so the caller sees the new value.
        return --countdownSeconds;
    }

    public void cancelCountdown() {
        // Only pending messages are dropped; a tick already running still completes.
        if (countdownHandler != null) {
            // Only cancels pending ticks; the caller restores the text and the count.
            countdownHandler.removeMessages(0);
        }
    }

    public void login(String phoneNumber, String password) {
        // The second field is checked as the verification code and sent together with
        // verifyCodeId.
        if (DeviceInfo.isEmptyOrNull(phoneNumber)) {
            // An empty phone number is checked before an empty code, and only one toast appears.
            Toasts.makeCenteredToast("非法手机号", activity).show();
        } else if (DeviceInfo.isEmptyOrNull(password)) {
            Toasts.makeCenteredToast("错误验证码", activity).show();
        } else {
            // Loading is shown only when a request actually goes out; onSuccess, onFailure and
            // onError end it.
            loginView.showLoading("登录中...");
            sendRequest(RetrofitFactory.createService(AccountApi.class).login(phoneNumber, verifyCodeId, password), 10010);
        }
    }

    public LoginView getLoginView() {
        return loginView;
    }

}
