/*
 * Drives an experience sign-up. validateAndLogin checks the company, name and email fields.
 * requestPermissions then shows loading, and once location, storage and phone-state permissions
 * are held, startLocation asks AMap for one location fix. onLocationChanged sends request 10045
 * with the form values, the city and the channel. On success the token and company details are
 * saved, the push registration id is uploaded as request 10009, and the app opens MainActivity and
 * finishes the other activities. Failures and errors only hide loading.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;

import cn.jpush.android.api.JPushInterface;

import com.log.Logger;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.api.AccountApi;
import com.client.xrxs.com.xrxsapp.api.IndexApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.helper.UserPrefs;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.ExperienceInputBar;

import java.util.List;

public class LoginPresenter extends BasePresenter implements AMapLocationListener,
        ApiCallback {
    private ExperienceInputBar loginView;
    /**
     * Passed unchanged as the last argument of every 10045 request.
     */
    private String channel;
    /**
     * Kept so that the next startLocation can release it, which leaves only one live client at a
     * time.
     */
    private AMapLocationClient locationClient;

    public LoginPresenter(Activity activity, String channel) {
        // channel is assigned after onInit has already run inside super. onInit does not read it,
        // so nothing is affected.
        super(activity);
        this.channel = channel;
    }

    @Override
    public void onInit() {
        loginView = new ExperienceInputBar(activity);
        this.setCallback(this);
    }

    @Override
    public void onSuccess(int httpCode, ArrayMap<String, Object> data) {
        switch (httpCode) {
            case 10045:
                // The token goes to UserPrefs, while company and employee details go to a separate
                // private preferences file. apply writes that file asynchronously.
                UserPrefs.putPref("token", (String) data.get("token"));
                SharedPreferences sp = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("companyId", (String) data.get("companyId"));
                edit.putString("company", (String) data.get("company"));
                edit.putString("employeeId", (String) data.get("employeeId"));
                edit.apply();
                Toasts.makeCenteredToast("登录成功", activity).show();
                loginView.dismissLoading();

                // The device upload is sent before the screen closes. Its 10009 answer has no case
                // in this switch, so its success does nothing here.
                String registrationID = JPushInterface.getRegistrationID(activity);
                sendRequest(RetrofitFactory.createService(IndexApi.class)
                        .uploadDeviceToken(registrationID, "android",
                                "" + DeviceInfo.getVersionCode(activity),
                                DeviceInfo.getOsVersion(), DeviceInfo.getBrand() + " " + DeviceInfo.getModel()),
                        10009);

                Intent intent = new Intent();
                intent.setClass(activity, MainActivity.class);
                // MainActivity is started with this flag set to true. Then this activity and those
                // tracked by AppManager are finished.
                intent.putExtra("isLoginSuccess", true);
                activity.startActivity(intent);
                activity.finish();
                AppManager.getInstance().finishAll();
                break;
        }
    }

    @Override
    public void onFailure(int httpCode, Integer errorCode, String errorMessage) {
        loginView.dismissLoading();
    }

    @Override
    public void onError(int httpCode, Throwable throwable) {
        loginView.dismissLoading();
    }

    @Override
    public void onListLoaded(int httpCode, List data) {

    }

    /**
     * The checks run in order and stop at the first problem, each with its own toast: empty
     * company, empty name, empty email, then an invalid email. Only a form that passes all four
     * reaches requestPermissions.
     */
    public void validateAndLogin() {
        if (DeviceInfo.isEmptyOrNull(loginView.getCompanyText())) {
            Toasts.makeCenteredToast("请输入公司名称", activity).show();
        } else if (DeviceInfo.isEmptyOrNull(loginView.getNameText())) {
            Toasts.makeCenteredToast("请输入联系人姓名", activity).show();
        } else if (DeviceInfo.isEmptyOrNull(loginView.getEmailText())) {
            Toasts.makeCenteredToast("请输入联系邮箱", activity).show();
        } else if (!loginView.isEmailValid()) {
            Toasts.makeCenteredToast("请输入合法邮箱", activity).show();
        } else {
            requestPermissions();
        }
    }

    public ExperienceInputBar getLoginView() {
        return loginView;
    }

    /**
     * Loading is shown first. If permissions must be requested, the result comes back to the
     * activity with request code 9992, which then calls startLocation.
     */
    private void requestPermissions() {
        loginView.showLoading("登录中...");
        int hasLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int hasFineLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasPhoneStatePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

        // All four permissions must be granted to locate right away. If any one is missing, all
        // four are requested together.
        if (hasLocationPermission == PackageManager.PERMISSION_GRANTED &&
                hasFineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                hasStoragePermission == PackageManager.PERMISSION_GRANTED &&
                hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE},
                    9992);
        }
    }

    public void startLocation() {
        // The client of an earlier submit is released before a new one takes its place.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(activity
                .getApplicationContext());
        locationClient.setLocationListener(this);
        // The options ask for a single high-accuracy fix, refuse mock locations, skip the location
        // cache and set an HTTP timeout of 10000 ms.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        option.setMockEnable(false);
        option.setHttpTimeOut(10000);
        option.setLocationCacheEnable(false);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null location sends no request.
        if (amapLocation != null) {
            // Error code 0 means a usable fix, so its city and city code are sent. Any other code
            // is logged and sign-up goes on with empty strings for both, so a failed fix does not
            // stop the request.
            if (amapLocation.getErrorCode() == 0) {
                sendRequest(RetrofitFactory.createService(AccountApi.class).startExperience(
                        loginView.getCompanyText(),
                        loginView.getNameText(), loginView.getEmailText(),
                        amapLocation.getCity(), amapLocation.getCityCode(), channel),
                        10045);
            } else {
                Logger.logErrorTagged("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                sendRequest(RetrofitFactory.createService(AccountApi.class).startExperience(
                        loginView.getCompanyText(),
                        loginView.getNameText(), loginView.getEmailText(),
                        "", "",
                        channel),
                        10045);
            }
        }
    }

}
