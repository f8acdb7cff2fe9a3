/*
 * Drives a two-step mobile number change confirmed by SMS codes. Step one sends a code to the
 * current number (10014) and keeps the returned code id. It then verifies that id with the typed
 * code (10016), which returns a token and switches the view bar to the new-number step. Step two
 * sends a code to the new number (10015) and submits the number, code, code id and token (10017);
 * on success the new number is saved in shared preferences and the activity finishes. The setters
 * must receive the typed values before verifyCodes or submitMobileChange, and both send-code
 * methods start the one-second countdown on the shared code button.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.api.AccountApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.MobileViewBar;

import java.util.List;

public class MobileChangePresenter extends BasePresenter implements ApiCallback {

    private MobileViewBar viewBar;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 新手机号
     */
    private String newMobile;
    /**
     * 原手机验证码
     */
    private String oldCode;
    /**
     * 新手机验证码
     */
    private String newCode;
    /**
     * Stays empty until a send-code request succeeds; verifyCodes and submitMobileChange refuse to
     * go on while their id is empty.
     */
    private String oldCodeId = "";
    private String newCodeId = "";
    /**
     * Issued by the step-one verification and required by step two.
     */
    private String token;
    /**
     * Only stored and read back through its accessors; set to false once step one succeeds.
     */
    private boolean codeEnabled = true;
    private Animation codeAnimation;
    /**
     * Countdown shown on the code button, in seconds. It goes back to 60 when it runs out, when
     * step 1 succeeds or when a send-code request fails.
     */
    private int secondsLeft = 60;

    public MobileChangePresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onInit() {
        // The view bar is created here, not in the constructor, so getViewBar returns null before
        // onInit runs.
        viewBar = new MobileViewBar(activity,true);
        setCallback(this);
        codeAnimation = AnimationUtils.loadAnimation(activity, R.anim.animation_empty);
    }

    @Override
    public void onListLoaded(int requestCode, List result) {

    }

    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> result) {
        switch (requestCode) {
            case 10014: {
                Toasts.makeCenteredToast("验证码发送成功", activity).show();
                oldCodeId = result.get("codeId").toString();
                break;
            }
            case 10015: {
                Toasts.makeCenteredToast("验证码发送成功", activity).show();
                newCodeId = result.get("codeId").toString();
                break;
            }
            case 10016: {
                this.token = result.get("token").toString();
                // Stops any running countdown so the new-number step begins with an enabled code
                // button.
                resetCountdown();
                viewBar.showNewMobileStep();
                viewBar.setSubmitText("确定");
                viewBar.clearInput();
                setCodeEnabled(false);
                break;
            }
            case 10017: {
                Toasts.makeCenteredToast("手机号修改成功", activity).show();
                SharedPreferences sp = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", activity.MODE_PRIVATE);
                // Keeps the stored user info in step with the changed number before the screen
                // closes.
                sp.edit().putString("mobile", newMobile).apply();
                activity.finish();
                break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, Integer code, String message) {
        switch (requestCode) {
            // This case has no break, so a failed request for the old-number code falls through to
            // the same button reset as the new-number case.
            case 10014: {

            }
            case 10015: {
                // Removes pending ticks so that none can overwrite the restored button text.
                countdownHandler.removeMessages(0);
                viewBar.setCodeButtonText("获取验证码");
                viewBar.setCodeButtonColor(Color.parseColor("#26a69a"));
                viewBar.setCodeButtonEnabled(true);
                secondsLeft = 60;
            }
        }
    }

    /**
     * Errors leave the countdown running; it resets itself when it reaches zero.
     */
    @Override
    public void onError(int requestCode, Throwable error) {

    }

    private void startCountdown() {
        viewBar.setCodeButtonText(secondsLeft + "秒");
        viewBar.setCodeButtonEnabled(false);
        viewBar.setCodeButtonColor(Color.parseColor("#ff888888"));
        // The first tick is posted one second out, and each tick posts the next until secondsLeft
        // reaches zero.
        countdownHandler.sendEmptyMessageDelayed(0, 1000 );
    }

    /**
     * Called only from the handler tick and returns the value after the decrement, e.g. 60 becomes
     * 59 on the first tick.
     */
    private int decrementCountdown() {
        secondsLeft--;
        return secondsLeft;
    }

    private void resetCountdown() {
        countdownHandler.removeMessages(0);
        viewBar.setCodeButtonText("获取验证码");
        viewBar.setCodeButtonColor(Color.parseColor("#26a69a"));
        viewBar.setCodeButtonEnabled(true);
        secondsLeft = 60;
    }

    /**
     * Created on the thread that constructs the presenter, so ticks run on that thread's looper;
     * message what 0 is the only tick used.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int countdown = decrementCountdown();
                // From a fresh start the count reaches 0 after 60 ticks; the button is then
                // restored and no further tick is posted.
                if (countdown <= 0) {
                    viewBar.setCodeButtonText("获取验证码");
                    viewBar.setCodeButtonColor(Color.parseColor("#26a69a"));
                    viewBar.setCodeButtonEnabled(true);
                    secondsLeft = 60;
                } else {
                    viewBar.setCodeButtonText(countdown + "秒");
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    // Reset first so that the same Animation object replays on every tick.
                    codeAnimation.reset();
                    viewBar.startCodeAnimation(codeAnimation);
                }
            }
        }
    };

    public void sendCode(String mobile) {
        // The countdown starts before the request completes; onFailure undoes it if sending fails.
        startCountdown();
        sendRequest(RetrofitFactory.createService(AccountApi.class).sendModifyCode(mobile),10014);
    }

    public void setCodeEnabled(boolean enabled) {
        this.codeEnabled = enabled;
    }

    public void verifyCodes() {
        // The code id check blocks verification until a code was sent successfully; mobile itself
        // is not checked here.
        if (DeviceInfo.isEmptyOrNull(oldCode) || DeviceInfo.isEmptyOrNull(oldCodeId)) {
            Toasts.makeCenteredToast("验证码错误",activity).show();
            return;
        }
        sendRequest(RetrofitFactory.createService(AccountApi.class).changeMobileStep1(mobile,oldCode,oldCodeId), 10016);
    }

    public void sendNewCode(String mobile) {
        startCountdown();
        sendRequest(RetrofitFactory.createService(AccountApi.class).sendModifyNewMobileCode(mobile),10015);
    }

    public void submitMobileChange() {
        // Only a successful verifyCodes sets token, so this check also blocks step two until step
        // one has passed.
        if (DeviceInfo.isEmptyOrNull(newCode) || DeviceInfo.isEmptyOrNull(newCodeId) || DeviceInfo.isEmptyOrNull(token)) {
            Toasts.makeCenteredToast("验证码错误",activity).show();
            return;
        }
        if (DeviceInfo.isEmptyOrNull(newMobile)) {
            Toasts.makeCenteredToast("请输入新手机号", activity).show();
            return;
        }
        sendRequest(RetrofitFactory.createService(AccountApi.class).changeMobileStep2(newMobile,newCode,newCodeId,token), 10017);
    }

    public void setOldCode(String oldCode) {
        this.oldCode = oldCode;
    }

    public void setNewCode(String newCode) {
        this.newCode = newCode;
    }

    public boolean isCodeEnabled() {
        return codeEnabled;
    }

    public MobileViewBar getViewBar() {
        return viewBar;
    }

    public void setNewMobile(String newMobile) {
        this.newMobile = newMobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
