/*
 * Serves as the parent of the app's pages: it registers each page with AppManager, makes the
 * status bar transparent on KitKat and later, and wraps page navigation in slide animations. Each
 * start adds one to a started-page count in GlobalState. When that count was zero, the page is not
 * the login, trial-account or main page, and the stored nextSignTime has passed, it checks
 * permissions, takes one location fix and posts a quick clock-in. The reply to that clock-in
 * stores the next due time. Each resume reports page stats, fetches remote switches until one is
 * stored, shows any pending achievement and may prepare a share dialog from a clipboard link.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.PayrollAttendanceApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.StatsLoader;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.state.GlobalState;
import com.client.xrxs.com.xrxsapp.util.AppUtils;
import com.client.xrxs.com.xrxsapp.util.DateUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.widget.dialog.AchievementRemindDialog;
import com.client.xrxs.com.xrxsapp.widget.dialog.GotoShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import rx.Observable;

/**
 * 各页面的基础页面，继承此页面统一处理
 */
public class BaseActivity extends AppCompatActivity implements GotoShareDialog.OnShareClickListener {

    /**
     * 分享弹窗
     */
    private GotoShareDialog shareDialog;

    /**
     * Opened in onCreate on the SHARE_PREFER_USER_CENTER_INFO file, the same file
     * fetchRemoteConfig and checkClipboardShare open by name; it holds nextSignTime and the three
     * achievement keys, and is null until onCreate has run.
     */
    public SharedPreferences userPrefs;

    /**
     * 状态栏透明化与否的标志，默认false，初始化判定
     */
    public boolean statusBarTinted;

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;

    /**
     * 跳转并执行动画
     *
     * @param cls
     */
    protected void startPage(Class cls) {
        // Every start helper builds an explicit Intent for cls, starts it and then calls
        // applySlideInTransition; the override has to follow the start call directly to apply to
        // that transition.
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        applySlideInTransition();
    }

    /**
     * The result returns through onActivityResult under requestCode; no extras are attached.
     */
    protected void startPageForResult(Class cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
        applySlideInTransition();
    }

    /**
     * object goes in as a Serializable extra under name, so the target reads it back with
     * getSerializableExtra(name).
     */
    protected void startPageForResultWithExtra(Class cls, int requestCode, String name, Serializable object) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, object);
        startActivityForResult(intent, requestCode);
        applySlideInTransition();
    }

    /**
     * Uses the fixed key "employeeId", the key EmployeeDetailActivity and
     * EmployeeAvilityDetailActivity read in onCreate.
     */
    protected void startPageWithEmployeeId(Class cls, String employeeId, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("employeeId", employeeId);
        startActivityForResult(intent, requestCode);
        applySlideInTransition();
    }

    protected void startPageWithStringExtra(Class cls, String name, String content) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, content);
        startActivity(intent);
        applySlideInTransition();
    }

    protected void startPageWithBooleanExtra(Class cls, String name, boolean data) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, data);
        startActivity(intent);
        applySlideInTransition();
    }

    /**
     * Any share dialog is told not to show, dismissed and cleared before finishing; the exit
     * animation pair is set after finish(), where Android applies it to the closing transition.
     */
    public void finishWithTransition() {
        if (shareDialog != null) {
            shareDialog.setNeedShow(false);
            shareDialog.dismiss();
            shareDialog = null;
        }
        finish();

        overridePendingTransition(R.anim.slide_x_move, R.anim.slide_right_out);
    }

    /**
     * Builds a new dialog on each call; showPendingAchievement feeds it from values stored in
     * userPrefs.
     */
    public void showAchievementDialog(String icon, String note, String colleague) {
        AchievementRemindDialog dialog = new AchievementRemindDialog(this, icon, note, colleague);
        dialog.show();
    }

    /**
     * The new page slides in from the right while the current one plays slide_x_move;
     * finishWithTransition uses the reverse pair.
     */
    public void applySlideInTransition() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }


    /**
     * The location fix starts right away only when all four permissions are granted; if any one is
     * missing, all four are requested under code 9992 and onRequestPermissionsResult continues
     * from there. Example: fine location granted but phone state denied still requests all four.
     */
    public void requestLocationPermission() {
        int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (coarseLocation == PackageManager.PERMISSION_GRANTED &&
                fineLocation == PackageManager.PERMISSION_GRANTED &&
                storage == PackageManager.PERMISSION_GRANTED &&
                phoneState == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE},
                    9992);
        }
    }

    /**
     * 发起一次高精度单次定位，定位结果用于极速打卡
     */
    private void startLocation() {
        // A new client is built on every call, on the application context rather than this
        // activity; the one before it is destroyed first.
        if (mLocationClient != null) {
            // Destroying the previous client first keeps only one client alive per page.
            mLocationClient.onDestroy();
        }
        // The application context keeps the client from holding a reference to this activity.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听：结果只用于极速打卡，不交给子类自己的定位回调
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The result goes only to the quick clock-in, whether or not the fix succeeded.
                onFastSignLocation(aMapLocation);
            }
        });
        //设置定位参数
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // One fresh high-accuracy fix: a single shot, the latest result, no mock locations, a
        // 10000 ms HTTP timeout and no cached location, so an earlier position is not reused for
        // the clock-in.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setOnceLocation(true);
        mOption.setOnceLocationLatest(true);
        mOption.setMockEnable(false);
        mOption.setHttpTimeOut(10000L);
        mOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so AppManager holds each page from creation to
        // destruction.
        AppManager.getInstance().addActivity(this);
        // 设置沉浸式
        statusBarTinted = false;
        // KitKat up to but not including Lollipop gets the translucent status flag; Lollipop and
        // later get a layout drawn under a transparent status bar; older versions leave
        // statusBarTinted false, and subclasses pass that value to TitleBarManager.
        if (AppUtils.isKitKatOrLater() && !AppUtils.isLollipopOrLater()) {
            statusBarTinted = true;
            // 加透明TRANSLUCENT_STATUS标志
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarTinted = true;
        } else if (AppUtils.isLollipopOrLater()) {
            Window window = getWindow();
            // 清除透明TRANSLUCENT_STATUS状态
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 布局延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 设置状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            statusBarTinted = true;
        }

        userPrefs = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled on any back event other than ACTION_UP and reported as consumed, so the default
        // back handling does not also finish the page without the exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            finishWithTransition();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A clock-in is posted on every call. A fix with error code 0 sends longitude, latitude and
     * the Wi-Fi MAC address. A null location, or a nonzero error code (which is logged), falls
     * through to send 0.0, 0.0 with the same MAC address.
     */
    private void onFastSignLocation(AMapLocation aMapLocation) {
        final String macAddress = DeviceInfo.getWifiMacAddress(this);
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {// 可在其中解析amapLocation获取相应内容。
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                PayrollAttendanceApi api = RetrofitFactory.createService(PayrollAttendanceApi.class);
                // The return skips the fallback request below, so one fix sends exactly one
                // request.
                postQuickClockIn(api.fastSign(longitude, latitude, macAddress));
                return;
            } else {
                //定位失败
                com.a.a.c("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
        // Reached for a null location or any nonzero error code.
        PayrollAttendanceApi api = RetrofitFactory.createService(PayrollAttendanceApi.class);
        postQuickClockIn(api.fastSign(0.0, 0.0, macAddress));
    }

    /**
     * 处理极速打卡API调用
     *
     * @param observable
     */
    private void postQuickClockIn(Observable<String> observable) {
        // Nothing is sent without a network connection. onNext casts each item to ApiResult and
        // passes it to handleResponse.
        com.a.a.a("Ang", "极速打卡请求发起");
        if (AppUtils.isNetworkConnected(this)) {
            try {
                ApiResponseHandler.subscribeWithLogin(observable, this, new ApiCallback() {
                    public void handleResponse(ApiResult response) {
                        // On code 0, nextSignTime is saved as a string; enterForeground later
                        // parses it with Long.parseLong and compares it with the current time in
                        // seconds, so it has to be a whole number of seconds.
                        if (response.getCode() == 0) {
                            String signTime = response.getData().get("signTime").toString();
                            String nextSignTime = response.getData().get("nextSignTime").toString();
                            SharedPreferences.Editor editor = userPrefs.edit();
                            editor.putString("nextSignTime", nextSignTime);
                            editor.apply();
                            // The success dialog appears only for a non-empty signTime, and the
                            // location client is stopped and destroyed on that path, on the
                            // failure branch and in onError.
                            if (DeviceInfo.hasText(signTime)) {
                                SpannableString spannableString = new SpannableString("极速打卡成功");
                                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
                                // The span covers all 6 characters of the title and sets them to
                                // 18 dip, since the second argument marks the size as dip.
                                spannableString.setSpan(ass, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BaseActivity.this);
                                builder.setTitle(spannableString);
                                builder.setMessage("打卡时间为" + signTime);
                                builder.setPositiveButton("确认", null);
                                builder.setCancelable(false);
                                builder.show();
                                if (mLocationClient != null) {
                                    mLocationClient.stopLocation();//停止定位
                                    mLocationClient.onDestroy();//销毁定位客户端。
                                }
                            }
                        } else {
                            // A nonzero code is logged with its message, and no dialog is shown.
                            com.a.a.c("请求失败,code:" + response.getCode() + ",message:" + response.getMessage());
                            if (mLocationClient != null) {
                                mLocationClient.stopLocation();//停止定位
                                mLocationClient.onDestroy();//销毁定位客户端。
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A null message is logged as an empty string rather than the text "null".
                        com.a.a.d("调用出错" + (e.getMessage() == null ? "" : e.getMessage()));
                        if (mLocationClient != null) {
                            mLocationClient.stopLocation();//停止定位
                            mLocationClient.onDestroy();//销毁定位客户端。
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((ApiResult) response);
                    }
                });
            } catch (Exception e) {
                // An exception thrown while subscribing is logged and not rethrown.
                com.a.a.d("调用出错" + (e.getMessage() == null ? "" : e.getMessage()));
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.a(this);
        // The share dialog is dismissed and cleared on every pause, so the clipboard check in
        // onResume can build a new one.
        if (shareDialog != null) {
            shareDialog.setNeedShow(false);
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 9992 matches the code in requestLocationPermission. Only grantResults[0], the
        // coarse-location entry, decides whether startLocation runs; an empty array, as on a
        // cancelled request, starts nothing.
        switch (requestCode) {
            case 9992: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                }
            }
            break;

            default:
                break;
        }
        // The superclass handler runs for every request code, after the switch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.b(this);
        // 页面进行统计的判断
        if (StatsLoader.stats != null && !StatsLoader.stats.isEmpty()) {
            // The simple class name is looked up in StatsLoader.stats; for example, if
            // "FeedDetailActivity" maps to "feed", the event posted is "hrapp.example.feed".
            String name = this.getClass().getSimpleName();
            if (StatsLoader.stats.containsKey(name)) {
                StatsSDK.postActivity("hrapp.example." + StatsLoader.stats.get(name));
            }
        }
        // 获取线上的开关
        fetchRemoteConfig();
        // 刷页面检查成就数据是否存在
        showPendingAchievement();

        // 检查剪贴板是否有相关的链接
        if (!(this instanceof LoginActivity) && !(this instanceof ExperienceInputInfoActivity)) {
            // The clipboard check runs on every page except LoginActivity,
            // ExperienceInputInfoActivity and ShareActivity.
            if (!(this instanceof ShareActivity)) {
                checkClipboardShare();
            }
        }
    }

    /**
     * Runs only when online and while isFirst is true, which is the default when the key is
     * missing. isFirst turns false once a reply carries any of viewSwitch, logo or watermark, and
     * later resumes then skip the call. A code-0 reply with none of the three keeps isFirst true,
     * so the fetch repeats on the next resume.
     */
    private void fetchRemoteConfig() {
        if (AppUtils.isNetworkConnected(this)) {
            final SharedPreferences prefs = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", MODE_PRIVATE);
            boolean isFirst = prefs.getBoolean("isFirst", true);
            if (isFirst) {
                try {
                    WorkApi api = RetrofitFactory.createService(WorkApi.class);
                    ApiResponseHandler.subscribeWithLogin(api.viewSwitch(), this, new ApiCallback() {
                        public void handleResponse(ApiResult response) {
                            if (response.getCode() == 0) {
                                com.a.a.a("拉取配置成功");
                                SharedPreferences.Editor editor = prefs.edit();
                                if (response.getData().get("viewSwitch") != null) {
                                    editor.putBoolean("isFirst", false);
                                    // viewSwitch is cast to Boolean, so the reply must carry a
                                    // boolean under that key.
                                    editor.putBoolean("viewSwitch", (Boolean) response.getData().get("viewSwitch"));
                                }
                                if (response.getData().get("logo") != null) {
                                    editor.putBoolean("isFirst", false);
                                    editor.putString("logo", response.getData().get("logo").toString());
                                }
                                if (response.getData().get("watermark") != null) {
                                    editor.putBoolean("isFirst", false);
                                    editor.putString("watermark", response.getData().get("watermark").toString());
                                }
                                editor.apply();
                            } else {
                                com.a.a.c("拉取配置失败,code:" + response.getCode() + ",message:" + response.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            com.a.a.d("拉取配置出错 " + (e.getMessage() == null ? "" : e.getMessage()));
                        }

                        @Override
                        public void onNext(Object response) {
                            handleResponse((ApiResult) response);
                        }
                    });
                } catch (Exception e) {
                    com.a.a.d("拉取配置出错 " + (e.getMessage() == null ? "" : e.getMessage()));
                }
            }
        }
    }

    /**
     * Reads only the first clip item. A share dialog is built when its text starts with "http", no
     * dialog is open, and the text differs from lastShareUrl in prefs; the dismiss listener clears
     * the field so a later resume can build another.
     */
    private void checkClipboardShare() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        //判断 剪贴板是否为空
        if (!(clipData == null || clipData.getItemCount() <= 0)) {
            // 非文本内容（如图片、URI）时 getText() 为 null
            CharSequence clipText = clipData.getItemAt(0).getText();
            // Non-text clips become an empty string, which fails the "http" test below.
            String text = clipText == null ? "" : clipText.toString();
            // The prefix test also matches https links.
            boolean isShareUrl = text.startsWith("http");
            final SharedPreferences preferences = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", MODE_PRIVATE);
            String lastedCachedUrl = preferences.getString("lastShareUrl", "");

            com.a.a.d("isUrl:" + isShareUrl);
            if (isShareUrl && shareDialog == null && !DeviceInfo.equalsNullSafe(lastedCachedUrl, text)) {
                shareDialog = new GotoShareDialog(this, text, this);
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        shareDialog = null;
                    }
                });
            }
        }
    }

    /**
     * The dialog is shown only when all three stored strings are non-empty. They are then reset to
     * empty, so a stored achievement appears once and not on every resume.
     */
    private void showPendingAchievement() {
        String icon = userPrefs.getString("achievementIcon", "");
        String note = userPrefs.getString("achievementDescription", "");
        String colleague = userPrefs.getString("achievementColleague", "");
        if (DeviceInfo.hasText(icon) && DeviceInfo.hasText(note) && DeviceInfo.hasText(colleague)) {
            showAchievementDialog(icon, note, colleague);
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putString("achievementIcon", "");
            editor.putString("achievementDescription", "");
            editor.putString("achievementColleague", "");
            editor.apply();
        }
    }

    @Override
    public void onShareClick() {
        Intent intent = new Intent();
        intent.setClass(this, ShareActivity.class);
        intent.putExtra("imageUrl", shareDialog.getImageUrl());
        intent.putExtra("title", shareDialog.getmTitle());
        intent.putExtra("url", shareDialog.getUrl());
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counting happens in onStart and onStop rather than in resume and pause, so dialogs and
        // partial covers do not change the count.
        enterForeground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        exitForeground();
    }

    /**
     * GlobalState.startedActivityCount counts started pages: onStart adds one and onStop removes one. The check
     * runs before the increment, so 0 means the app is coming from the background. Moving between
     * pages never reaches 0, because the new page starts before the old one stops.
     */
    private void enterForeground() {
        // LoginActivity, ExperienceInputInfoActivity and MainActivity skip the clock-in. Other
        // pages compare the current time in seconds with nextSignTime, which defaults to "0" so a
        // missing value is always due. Example: now 1000 and next 900 requests permissions; now
        // 900 and next 1000 does nothing.
        if (GlobalState.startedActivityCount == 0) {// 从后台返回前台时才开启定位
            //登陆页面、体验账号页面、主页面 不调用快速打卡
            if (this instanceof LoginActivity || this instanceof ExperienceInputInfoActivity || this instanceof MainActivity) {
                com.a.a.a("登录页面、体验账号页面、主页面 不调用快速打卡");
            } else {
                // Long.parseLong throws on a non-numeric stored value; this is the value
                // postQuickClockIn saves.
                long nextClockinTime = Long.parseLong(userPrefs.getString("nextSignTime", "0"));
                long currentTime = System.currentTimeMillis() / 1000;
                com.a.a.a("nowTime:" + currentTime);
                com.a.a.a("nextSignTime:" + nextClockinTime);
                com.a.a.a("nextSignTime:" + DateUtils.formatTime("" + nextClockinTime));

                if (currentTime > nextClockinTime) {
                    requestLocationPermission();
                }
            }
        }
        // The increment runs for every page, skipped ones included, so it stays balanced with the
        // decrement in exitForeground.
        GlobalState.startedActivityCount++;
    }

    private void exitForeground() {
        // The count falls back to 0 only when the last started page stops.
        GlobalState.startedActivityCount--;
        if (GlobalState.startedActivityCount == 0) {
        }
    }

}
