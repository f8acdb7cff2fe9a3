/*
 * Base fragment for view-pager pages that tracks page visibility for stats reporting and runs a
 * one-shot quick clock-in. Visibility flows through setUserVisibleHint, onViewCreated and
 * onResume. These share the viewCreated and statsReported flags, so a visible page is reported
 * once it has a view and again on later resumes. Quick clock-in starts at checkSignTime: once the
 * stored next sign time has passed, checkPermissions either requests permissions or calls
 * startLocation. The AMap client then calls onLocationChanged, which sends the coordinates and the
 * Wi-Fi MAC address through clockIn, and the response stores the next allowed sign time.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.PayrollAttendanceApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.StatsLoader;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.util.AppUtils;
import com.client.xrxs.com.xrxsapp.util.DateUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;

import java.util.Map;

import rx.Observable;

public class BaseViewPagerFragment  extends Fragment implements AMapLocationListener {

    /**
     * Shared by showDialog and dismissDialog; it is created by the first showDialog call and
     * reused afterwards.
     */
    public MaterialDialog loadingDialog;
    /**
     * Mirrors the last setUserVisibleHint value and is cleared in onDestroyView; FeedFragment's
     * onResume reads it to skip work for hidden pages.
     */
    protected boolean visible = false;
    /**
     * Loaded in onCreate from the user-center preferences. It holds nextSignTime, the epoch-second
     * time before which checkSignTime does nothing.
     */
    public SharedPreferences userPrefs;
    protected View rootView;
    /**
     * Indicate if view has been created
     **/
    private boolean viewCreated;
    /**
     * Set when a visible report has been made and cleared when the page is hidden; onResume
     * re-reports only while it is set.
     */
    private boolean statsReported;
    /**
     * Created anew by each startLocation call and stopped and destroyed in the result callbacks;
     * it is null until the first location request.
     */
    private AMapLocationClient locationClient = null;

    /**
     * Does nothing when the network is down. A successful response must carry code 0 with signTime
     * and nextSignTime in its data map. nextSignTime is stored so that later checkSignTime calls
     * skip clocking in until that time.
     */
    private void clockIn(Observable<String> observable){
        com.a.a.a("Ang", "极速打卡请求发起");
        if(AppUtils.isNetworkConnected(getActivity())) {
            try{
            ApiResponseHandler.subscribeWithLogin(observable, getActivity(),new ApiCallback() {

                public void onResult(ApiResult apiResult) {
                    if(apiResult.getCode() == 0){
                        Map<String, Object> data = apiResult.getData();
                        String signTime = data.get("signTime").toString();
                        String nextSignTime = data.get("nextSignTime").toString();
                        // 储存下一次签到时间
                        SharedPreferences.Editor editor = userPrefs.edit();
                        // Stored as the server's string. checkSignTime and FeedFragment's onResume
                        // parse it with Long.parseLong, so it must be a whole number of seconds.
                        editor.putString("nextSignTime",nextSignTime);
                        editor.apply();
                        // The confirmation dialog and the release of the location client happen
                        // only when the server returned a sign time; with an empty signTime the
                        // client is not stopped here.
                        if(DeviceInfo.hasText(signTime)){
                            SpannableString ss = new SpannableString("极速打卡成功");
                            // The span covers indexes 0 to 6, which is the whole six-character
                            // title, and sets its size to 18 dip because the second argument is
                            // true.
                            ss.setSpan(new AbsoluteSizeSpan(18,true),0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(ss);
                            builder.setMessage("打卡时间为" + signTime);
                            builder.setPositiveButton("确认",null);
                            // Not cancelable, so only the confirm button closes the dialog.
                            builder.setCancelable(false);
                            builder.show();
                            // 停止定位
                            if(locationClient!=null){
                                locationClient.stopLocation();
                                locationClient.onDestroy();
                            }
                        }
                    }else{
                        com.a.a.c("请求失败,code:"+apiResult.getCode()+",message:"+apiResult.getMessage());
                        // 停止定位
                        if(locationClient!=null){
                            locationClient.stopLocation();
                            locationClient.onDestroy();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    com.a.a.d("调用出错" + (e.getMessage() == null ? "" : e.getMessage()));
                    // 停止定位
                    if(locationClient!=null){
                        locationClient.stopLocation();
                        locationClient.onDestroy();
                    }
                }

                @Override
                public void onNext(Object o) {
                    // Each emitted item is cast to ApiResult and handled by onResult, so all three
                    // outcome paths end in onResult or onError.
                    onResult((ApiResult) o);
                }
            });
            }catch (Exception e){
                // Errors thrown while subscribing are only logged; the location client is not
                // stopped on this path.
                com.a.a.d("调用出错" + (e.getMessage() == null ? "" : e.getMessage()));
            }
        }
    }

    /**
     * Called from onCreate, so a recreated fragment starts with no view-created or reported state.
     */
    private void resetFlags() {
        viewCreated = false;
        statsReported = false;
    }

    private void startLocation() {
        // 声明位置监听类
        locationClient = new AMapLocationClient(getActivity());
        // This fragment is the listener, so the single fix arrives in onLocationChanged.
        locationClient.setLocationListener(this);
        // 定位参数
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        clientOption.setOnceLocation(true); // 定位一次
        clientOption.setOnceLocationLatest(true);
        clientOption.setMockEnable(false); // 不允许模拟定位
        clientOption.setHttpTimeOut(10000); // 10秒超时
        clientOption.setLocationCacheEnable(false); // 不使用缓存定位
        // 应用参数
        locationClient.setLocationOption(clientOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 检测地理位置权限
     */
    public void checkPermissions(){
        // Each check returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is 0
        // only when all four are granted. For example, one missing permission gives -1 and
        // triggers the request.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                + ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                + ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                 != PackageManager.PERMISSION_GRANTED){
            // 高德地图多权限申请
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE},
                    9992);
        }else{
            // 有定位权限则获取坐标
            startLocation();

        }
    }

    public void dismissDialog() {
        // Does nothing when no dialog has been shown yet.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * 极速打卡
     */
    public void checkSignTime(){
        // The default "0" means a missing value lets the check pass. The value is in seconds, like
        // nowTime: nowTime 1000 with nextSignTime 1200 skips clocking in, while nowTime 1300
        // proceeds.
        long nextSignTime = Long.parseLong(userPrefs.getString("nextSignTime","0"));
        long nowTime = System.currentTimeMillis()/1000;
        com.a.a.a("nowTime:"+nowTime);
        com.a.a.a("nextSignTime:"+nextSignTime);
        com.a.a.a("nextSignTime:"+DateUtils.formatTime(nextSignTime+""));

        // The comparison is strictly greater, so at exactly nextSignTime nothing happens.
        if(nowTime>nextSignTime){
            checkPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 9992:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 有定位权限则获取坐标
                    startLocation();

                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * View created and recheck after setting userVisibleHint value
     **/
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Covers visibility being set while rootView was still null: setUserVisibleHint then left
        // viewCreated false.
        if (!viewCreated && getUserVisibleHint()) {
            reportStats(true);

            statsReported = true;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only a visible report does anything. The StatsLoader map is keyed by the runtime class's
     * simple name, so a subclass such as FeedFragment is looked up as FeedFragment. A call with
     * false, an empty map or an unknown name posts nothing.
     */
    protected void reportStats(boolean visiable) {
        if (visiable && StatsLoader.stats != null && !StatsLoader.stats.isEmpty()) {
            String simpleName = getClass().getSimpleName();
            if (StatsLoader.stats.containsKey(simpleName))
                StatsSDK.postActivity("xinrenxinshi.com." + StatsLoader.stats.get(simpleName));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags are reset before the view exists, so setUserVisibleHint and onViewCreated start
        // from an unreported state.
        resetFlags();

        // Loaded here because checkSignTime, clockIn and FeedFragment's onResume read userPrefs,
        // all of which run after onCreate.
        userPrefs = getActivity().getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                Context.MODE_PRIVATE);
    }

    public void showDialog(String message) {
        if (loadingDialog == null) {
            // The dialog is built once with an indeterminate progress spinner; later calls only
            // swap its text and show it again.
            loadingDialog = new MaterialDialog.Builder(getActivity())
                    .content(message)
                    .progress(true, 0)
                    .widgetColor(Color.parseColor("#26a69a"))
                    .canceledOnTouchOutside(false).show();
        } else {
            loadingDialog.setContent(message);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visible = isVisibleToUser;

        // Before the view exists nothing is reported and viewCreated stays false. Setting
        // viewCreated here stops onViewCreated from reporting a second time.
        if (rootView != null) {
            viewCreated = true;

            if (isVisibleToUser) {
                reportStats(true);

                statsReported = true;
            } else if (statsReported) {
                reportStats(false);

                statsReported = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        visible = false;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored and leaves the client untouched.
        if(aMapLocation != null){
            if(aMapLocation.getErrorCode() == 0){
                //可在其中解析amapLocation获取相应内容。
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                // The fix is sent only together with a Wi-Fi MAC address; without one, the
                // clock-in is skipped and the client is released.
                String macAddress = DeviceInfo.getWifiMacAddress(getActivity());
                if (DeviceInfo.hasText(macAddress)) {
                    // 调用接口
                    PayrollAttendanceApi attendanceApi = RetrofitFactory
                            .createService(PayrollAttendanceApi.class);
                    // fastSign takes longitude before latitude, which is the reverse of the order
                    // in which they were read.
                    Observable<String> observable = attendanceApi.fastSign(longitude,latitude,macAddress);
                    clockIn(observable);
                }else {
                    com.a.a.d("获取mac地址失败");
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
            } else {
                //定位失败时，可通过ErrCode（错误码）和errInfo（错误信息）确定失败的原因。
                com.a.a.c("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reports on each resume of a page that was reported as visible, for example when
        // returning from another activity while this tab is shown.
        if (viewCreated && statsReported) {
            reportStats(true);
        }

    }
}
