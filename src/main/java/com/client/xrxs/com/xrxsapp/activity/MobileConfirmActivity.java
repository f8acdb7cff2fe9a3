/*
 * Confirms the user's phone before a payroll password is set. It loads the account mobile and
 * shows it masked; the get-code button sends a code and starts a 60-second countdown; the confirm
 * button checks the typed code. sendCode stores the codeId returned by the server, and confirmCode
 * does nothing until that id is set and the code has six characters, so the two calls must come in
 * that order. On success PayrollPasswordActivity opens with isSet true and this screen finishes.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.api.AccountApi;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.PayrollAttendanceApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;

public class MobileConfirmActivity extends BaseActivity {

    /**
     * Seconds left before another code can be requested; it counts down from 60 and is set back to
     * 60 when it reaches 0.
     */
    private int countdownSeconds = 60;
    private TextView getCodeButton;
    private Animation countdownAnimation;
    private String mobile;
    private String backTarget;
    /**
     * Empty until a send-code response succeeds; confirmCode checks it first.
     */
    private String codeId = "";
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message takes one second off. Starting from 60, the label runs from 59 down to
            // 1, and the tick that reaches 0 restores the label and makes the button clickable
            // again, 60 seconds after startCountdown.
            if (msg.what == 0) {
                int seconds = countDown();
                if (seconds <= 0) {
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setClickable(true);
                    countdownSeconds = 60;
                    return;
                }
                getCodeButton.setText(seconds + "秒");
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
                // The animation is restarted on every tick.
                countdownAnimation.reset();
                getCodeButton.startAnimation(countdownAnimation);
            }
        }
    };

    private void showMaskedMobile(final String mobile) {
        // A number that is not exactly 11 characters is ignored and mobile stays unset. Example:
        // "12345678901" shows as "123*****901", keeping the first three and the last three
        // characters.
        if (!DeviceInfo.isEmptyOrNull(mobile) && mobile.length() == 11) {
            this.mobile = mobile;
            // The get-code button is enabled here, once there is a number for sendCode to send.
            this.getCodeButton.setClickable(true);
            TextView textView = (TextView) findViewById(R.id.id_mobile_confirm_number);
            textView.setText(mobile.substring(0, 3) + "*****" + mobile.substring(8));
        }
    }

    // Loads the account's mobile number and shows it masked.
    private void loadMobile() {
        ApiResponseHandler.subscribeWithLogin(RetrofitFactory.createService(AccountApi.class).getMobile(), this, new ApiCallback() {
            public void handleResult(ApiResult apiResult) {
                try {
                    // A non-zero code shows the server's message. Any exception while reading the
                    // result is ignored, and the number stays hidden.
                    if (apiResult.getCode() != 0) {
                        Toasts.makeCenteredToast(apiResult.getMessage(), getApplication()).show();
                    } else {
                        showMaskedMobile((String) apiResult.getData().get("mobile"));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onNext(Object o) {
                handleResult((ApiResult) o);
            }
        });
    }

    public String sendCode() {
        // The countdown starts before the request is made, so the button stays disabled for 60
        // seconds whatever the response.
        this.startCountdown();
        AccountApi api = RetrofitFactory.createService(AccountApi.class);
        Observable<String> observable = api.sendPayrollModifyCode(this.mobile);
        try {
            ApiResponseHandler.subscribeWithLogin(observable, this, new ApiCallback() {
                public void handleResult(ApiResult apiResult) {
                    try {
                        if (apiResult.getCode() != 0) {
                            Toasts.makeCenteredToast(apiResult.getMessage(), getApplication()).show();
                        } else {
                            if(apiResult.getCode() == 0) {
                                // codeId arrives as an Integer and is kept as its decimal string
                                // for validateVerifyCode.
                                codeId = String.valueOf((Integer) apiResult.getData().get("codeId"));
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onNext(Object o) {
                    handleResult((ApiResult) o);
                }
            });
        } catch (Exception e) {
            Log.e("调用出错",e.getMessage() != null ? e.getMessage() : "");
        }
        // Always returns null; the outcome of the send is only seen in the callback.
        return null;
    }

    private void startCountdown() {
        this.getCodeButton.setText(this.countdownSeconds + "秒");
        this.getCodeButton.setClickable(false);
        // The first tick comes one second later, and countdownHandler keeps itself going from
        // there.
        this.countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private int countDown() {
        this.countdownSeconds--;
        return this.countdownSeconds;
    }

    public void confirmCode() {
        // Without a codeId, or without a code of exactly six characters, the tap does nothing and
        // shows no message; "12345" is ignored.
        if(!DeviceInfo.isEmptyOrNull(codeId)) {
            String code = ((EditText)findViewById(R.id.id_mobile_confirm_code_value)).getText().toString();
            if(!DeviceInfo.isEmptyOrNull(code) && code.length() == 6) {
                PayrollAttendanceApi api = RetrofitFactory.createService(PayrollAttendanceApi.class);
                Observable<String> observable = api.validateVerifyCode(this.codeId,code);
                try {
                    ApiResponseHandler.subscribeWithLogin(observable, this, new ApiCallback() {
                        public void handleResult(ApiResult apiResult) {
                            try {
                                if(apiResult.getCode() == 0) {
                                    // The next screen is started before this one finishes, so back
                                    // from it does not return here.
                                    startPageWithBooleanExtra(PayrollPasswordActivity.class,"isSet",true);
                                    finish();
                                } else {
                                    Toasts.makeCenteredToast(apiResult.getMessage(), getApplication()).show();
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((ApiResult) o);
                        }
                    });
                } catch (Exception ex) {
                    Log.e("调用出错",ex.getMessage() != null ? ex.getMessage() : "");
                }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, since it throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobile_confirm_activity);
        this.backTarget = getIntent().getStringExtra("back");
        this.getCodeButton = (TextView) findViewById(R.id.id_mobile_confirm_get_code);
        this.countdownAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_empty);
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                sendCode();

            }
        });

        findViewById(R.id.id_mobile_confirm_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                confirmCode();
            }
        });
        // The number is fetched after both buttons have their listeners.
        this.loadMobile();
    }


    @Override
    public void onPause() {
        // Umeng page timing for this screen ends on pause and starts again in onResume.
        MobclickAgent.onPageEnd("MobileConfirm");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MobileConfirm");
    }
}
