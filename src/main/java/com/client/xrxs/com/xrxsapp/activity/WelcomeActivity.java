/*
 * Launch screen that shows the app version, picks the next page and checks for an upgrade before
 * moving on. The next page is MainActivity when stored user info has a token, and LoginActivity
 * otherwise. With a network connection, the upgrade reply decides when to leave and attaches any
 * upgrade details to the next intent. Without a connection, the page leaves at once. A 1500 ms
 * handler message, the reply callbacks and onDestroy all go through the jumped flag, so the next
 * page is started at most once.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.a.a;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.UpgradeApi;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.bean.UserInfoModel;
import com.client.xrxs.com.xrxsapp.exception.UnLoginException;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.helper.UserPrefs;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.util.AppUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:欢迎页面，用于设置应用版本，并且执行一些初始化工作。
 */
public class WelcomeActivity extends Activity {
    /**
     * Set by whichever path navigates first: the 1500 ms timer, the upgrade callback or the
     * no-network branch, and when the page is destroyed. Every path checks or sets it so the next
     * page starts only once, and never after the user left.
     */
    private boolean jumped = false;
    /** True while the upgrade check is in flight: the timer then leaves the jump to its reply. */
    private boolean checking = false;
    /**
     * Set in onCreate: true on KitKat and later, where the status bar is made translucent or
     * transparent, and false on older versions.
     */
    public boolean immersive;
    /**
     * Filled in onCreate after the timer is posted; the timer fires 1500 ms later on the same
     * thread, so the target class is already set when it is read.
     */
    private Intent nextIntent;//欢迎页之后跳转的页面意图

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is used, posted once in onCreate and removed in onDestroy.
            if (msg.what == 0) {
                // With a network connection, checking is set true and never cleared, so the jump
                // is left to the upgrade callbacks.
                if (!jumped && !checking) {
                    jumped = true;
                    a.a("handler跳转");
                    startActivity(nextIntent);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        //沉浸式状态栏适配
        immersive = false;
        // From KitKat up to but not including Lollipop, only a translucent status bar is applied.
        if (AppUtils.isKitKatOrLater() && !AppUtils.isLollipopOrLater()) {
            immersive = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (AppUtils.isLollipopOrLater()) {
            Window window = getWindow();
            // On Lollipop and later, the translucent flags are dropped, content is laid out behind
            // the status bar, and that bar is painted transparent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            immersive = true;
        }
        setContentView(R.layout.activity_welcome);
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText("Version " + DeviceInfo.getVersionName(this));
        // Posted before the next page is chosen; nextIntent is still set in time because the
        // message is handled later on this thread.
        handler.sendEmptyMessageDelayed(0, 1500);
        nextIntent = new Intent();
        try {
            UserInfoModel userInfo = UserPrefs.getUserInfo();
            // A user counts as logged in only with non-null info and a non-empty token; an
            // UnLoginException below also leads to the login page.
            if (userInfo != null && !DeviceInfo.isEmptyOrNull(userInfo.getToken())) {
                //跳转到主界面
                nextIntent.setClass(this, MainActivity.class);
                //重新绑定员工ID和公司ID
                SharedPreferences sp = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                        Context.MODE_PRIVATE);
                String companyId = sp.getString("companyId", "");
                String employeeId = sp.getString("employeeId", "");
                // Company and employee ids from preferences are bound to the stats SDK, with the
                // empty default when a key is absent.
                StatsSDK.bindCompanyId(this, companyId);
                StatsSDK.bindUserId(this, employeeId);
            } else {
                nextIntent.setClass(this, LoginActivity.class);
            }
        } catch (UnLoginException e) {
            nextIntent.setClass(this, LoginActivity.class);
        }
        SharedPreferences sp = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // isFirst is written as true on every launch.
        editor.putBoolean("isFirst", true);
        editor.apply();
        //检查是否需要更新【调用服务器接口】
        if (AppUtils.isNetworkConnected(this)) {
            // Read from the manifest meta-data and sent with the version code and the platform
            // "android".
            final String umengChannel = DeviceInfo.getMetaData(this, "UMENG_CHANNEL");
            a.a("channel:" + umengChannel);
            // The timer waits for this reply, so the update info is always attached; a failed
            // request jumps without it.
            checking = true;
            ApiResponseHandler.subscribeWithLogin(
                    RetrofitFactory.createService(UpgradeApi.class).checkUpgrade(
                            DeviceInfo.getVersionCode(this.getApplication()) + "", "android", umengChannel),
                    this, new ApiCallback() {
                        // Reached through onNext; any exception here, including a missing key in
                        // data whose toString() then fails, is caught below, and the page still
                        // moves on.
                        public void onResult(ApiResult apiResult) {
                            try {
                                // Only code 0 reads the data map; any other code shows the server
                                // message and moves on without update info.
                                if (apiResult.getCode() == 0) {
                                    android.support.v4.util.ArrayMap<String, Object> data = apiResult.getData();
                                    SharedPreferences sp = getSharedPreferences(
                                            "SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Saved in preferences under "customerServiceNumber" before
                                    // the upgrade fields are checked, so it is stored whether or
                                    // not an upgrade is needed.
                                    editor.putString("customerServiceNumber", data.get("customerServiceNumber").toString());
                                    editor.apply();
                                    // Fields are compared as strings: needUpgrade "1" builds the
                                    // bundle, and isForce "1" marks it as forced.
                                    if ((data.get("needUpgrade").toString()).equals("1")) {
                                        //需要更新
                                        Bundle data_bundle = new Bundle();
                                        a.a("需要更新");
                                        if (data.get("isForce").toString().equals("1")) {
                                            //需要强制更新
                                            a.a("需要强制更新");
                                            data_bundle.putBoolean("isForcedUpdate", true);
                                        } else {
                                            data_bundle.putBoolean("isForcedUpdate", false);
                                        }
                                        data_bundle.putBoolean("isNeedUpdate", true);
                                        data_bundle.putString("latestVersion",
                                                data.get("latestVersion").toString()); // 版本名
                                        data_bundle.putString("description",
                                                data.get("description").toString()); // 版本更新描述
                                        data_bundle.putString("downloadUrl",
                                                data.get("downloadUrl").toString()); // 下载地址
                                        data_bundle.putString("downloadLink",
                                                data.get("downloadLink").toString());
                                        // Attached under "updateInfo" only when an upgrade is
                                        // needed; otherwise the next page gets no such extra.
                                        nextIntent.putExtra("updateInfo", data_bundle);
                                    }
                                    //跳转到下一页面
                                    if (!jumped) {
                                        a.a("请求完毕跳转");
                                        jumped = true;
                                        startActivity(nextIntent);
                                        finish();
                                    }
                                } else {
                                    //请求失败
                                    a.c("请求失败，code:"
                                            + apiResult.getCode()
                                            + "  message:" + apiResult.getMessage());
                                    Toasts.makeCenteredToast("错误:" + apiResult.getMessage(),
                                            getApplication()).show();
                                    if (!jumped) {
                                        jumped = true;
                                        startActivity(nextIntent);
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                a.d("请求异常:" + e.getMessage());
                                Toasts.makeCenteredToast("异常:" + e.getMessage(),
                                        getApplication()).show();
                                if (!jumped) {
                                    jumped = true;
                                    startActivity(nextIntent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            // Each emitted item is cast to ApiResult and handled in onResult.
                            onResult((ApiResult) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A failed request still leaves the welcome page, with no update info
                            // attached.
                            if (!jumped) {
                                jumped = true;
                                startActivity(nextIntent);
                                finish();
                            }
                        }
                    });
        } else {
            Toasts.makeCenteredToast("无网络连接", this).show();
            // No request is made, so jumped is set here and the pending timer message then does
            // nothing.
            jumped = true;
            startActivity(nextIntent);
            finish();
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("Welcome");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Welcome");
    }

    @Override
    protected void onDestroy() {
        // Marks the page as gone so that a late upgrade reply starts no page, and drops the
        // pending timer message.
        jumped = true;
        handler.removeMessages(0);
        super.onDestroy();
    }


}
