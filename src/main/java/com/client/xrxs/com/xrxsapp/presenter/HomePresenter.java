/*
 * Drives the work home screen. onInit requests home info (tag 10021), whose reply supplies the
 * function tiles, the apply types and the leave url. Tapping a tile then opens a web page or a
 * native screen, or starts a payroll password check (tag 10008). Clock-in checks runtime
 * permissions and starts a one-shot AMap location, and onLocationChanged then sends the sign
 * request (tag 10007). Its outcome shows a toast, releases the location client and broadcasts a
 * feed refresh. applyList, functionList and askForLeaveUrl are filled only by the 10021 reply, so
 * onItemClick, showApplyTypes and applyLeave depend on it.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.FunctionAdapter;
import com.client.xrxs.com.xrxsapp.activity.H5Activity;
import com.client.xrxs.com.xrxsapp.activity.MyShareActivity;
import com.client.xrxs.com.xrxsapp.activity.MyTeamActivity;
import com.client.xrxs.com.xrxsapp.activity.PayrollPasswordActivity;
import com.client.xrxs.com.xrxsapp.activity.PayrollWarnActivity;
import com.client.xrxs.com.xrxsapp.activity.TaskListActivity;
import com.client.xrxs.com.xrxsapp.api.PayrollAttendanceApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.bean.ApplyListModel;
import com.client.xrxs.com.xrxsapp.bean.FunctionMainModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.JobViewBar;

import java.util.List;

public class HomePresenter extends BasePresenter implements AMapLocationListener,FunctionAdapter.FunctionClickListener, ApiCallback {

    private List<ApplyListModel> applyList;
    private List<FunctionMainModel> functionList;
    private JobViewBar viewBar;
    private String askForLeaveUrl;
    /**
     * Created by startLocation for each clock-in; it is stopped and destroyed once the sign
     * request succeeds, fails or errors.
     */
    private AMapLocationClient locationClient = null;

    public HomePresenter(Activity activity) {
        super(activity);
    }

    /**
     * Compares two tile lists in order, field by field. A size difference, or any of the six
     * fields differing at the same index, makes them unequal, so a reordered list counts as
     * changed.
     */
    private boolean isSameFunctionList(List<FunctionMainModel> list1, List<FunctionMainModel> list2) {

        if (list1.size() == list2.size()) {
            for (int i = 0; i < list1.size(); i++) {
                if (!DeviceInfo.equalsNullSafe(list1.get(i).getHighlight(), list2.get(i).getHighlight()) ||
                        !DeviceInfo.equalsNullSafe(list1.get(i).getType(), list2.get(i).getType()) ||
                        !DeviceInfo.equalsNullSafe(list1.get(i).getIcon(), list2.get(i).getIcon()) ||
                        !DeviceInfo.equalsNullSafe(list1.get(i).getInfo(), list2.get(i).getInfo()) ||
                        !DeviceInfo.equalsNullSafe(list1.get(i).getLink(), list2.get(i).getLink()) ||
                        !DeviceInfo.equalsNullSafe(list1.get(i).getTitle(), list2.get(i).getTitle())) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }


    @Override
    public void onInit() {

        viewBar = new JobViewBar(activity);
        setCallback(this);
        // The same request can be sent again through loadFunctions; each reply overwrites
        // applyList and askForLeaveUrl.
        loadFunctions();
    }

    @Override
    public void onSuccess(int tag, ArrayMap<String, Object> map) {

        Intent intent;
        switch (tag) {
            case 10021:

                // A missing url is stored as empty, and applyLeave checks it with isEmptyOrNull
                // before opening anything.
                if (map.get("askForLeaveUrl") != null) {
                    askForLeaveUrl = map.get("askForLeaveUrl").toString();
                } else {
                    askForLeaveUrl = "";
                }
                List<FunctionMainModel> newFunctionList;
                List tabMaps = (List) map.get("tabList");
                List applyMaps = (List) map.get("applyList");

                newFunctionList = JsonUtils.convertLinkedMapList(tabMaps, FunctionMainModel.class);
                // The adapter is rebuilt only when the tiles actually changed, so a refresh with
                // identical data keeps the current grid.
                if (functionList == null || !isSameFunctionList(newFunctionList, functionList)) {
                    functionList = newFunctionList;
                    //初始化工具栏
                    FunctionAdapter functionAdapter = new FunctionAdapter(activity, functionList, this);
                    functionAdapter.setListener(this);
                    viewBar.setAdapter(functionAdapter);

                }
                applyList = JsonUtils.convertLinkedMapList(applyMaps, ApplyListModel.class);
                break;
            case 10007:

                // The sign time is added to the toast only when the reply carries a non-blank
                // signTime.
                String signTime = map.get("signTime")!=null&&DeviceInfo.hasText(map.get("signTime").toString())?"打卡成功，打卡时间 "+map.get("signTime").toString():"打卡成功";

                Toasts.makeCenteredToast(signTime, activity.getApplication()).show();

                // The one-shot client is stopped and released once the sign request has been
                // answered.
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }

                viewBar.dismissLoading();

                intent = new Intent();
                // The same local refresh broadcast is also sent when the sign request fails or
                // errors, provided a location client exists.
                intent.setAction("ACTION_BROADCAST_REFRESH_FEED");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                break;
            case 10008:
                //工资单
                Boolean hasPassword = (Boolean) map.get("hasPassword");
                intent = new Intent();
                // If a password is already set, the password screen opens with isSet false;
                // otherwise the warning screen opens.
                if (hasPassword) {
                    intent.setClass(activity, PayrollPasswordActivity.class);
                    intent.putExtra("isSet", false);
                } else
                    intent.setClass(activity, PayrollWarnActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
                break;
        }
    }

    @Override
    public void onListLoaded(int tag, List list) {

    }

    @Override
    public void onFailure(int tag, Integer errCode, String errMsg) {

        // Every failed request hides the indicator. Only a failed sign request also broadcasts the
        // refresh and releases the client, and only when one was created.
        viewBar.dismissLoading();

        if (tag == 10007) {
            if (locationClient != null) {
                Intent intent = new Intent();
                intent.setAction("ACTION_BROADCAST_REFRESH_FEED");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                locationClient.stopLocation();
                locationClient.onDestroy();
            }
        }
    }

    @Override
    public void onError(int tag, Throwable throwable) {

        viewBar.dismissLoading();

        if (tag == 10007) {
            if (locationClient != null) {
                Intent intent = new Intent();
                intent.setAction("ACTION_BROADCAST_REFRESH_FEED");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                locationClient.stopLocation();
                locationClient.onDestroy();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {


        // The tile type string is parsed as an integer; values other than 0 to 4 fall to the
        // upgrade toast.
        switch (Integer.parseInt(functionList.get(position).getType())) {

            case 0:
                String url = functionList.get(position).getLink();
                // The signed query is joined with & when the link already has a query string and
                // with ? otherwise, so "a?b=1" becomes "a?b=1&" followed by the query.
                if(url.contains("?"))
                {
                    url += "&" + DeviceInfo.buildSignedQuery();
                }
                else
                {
                    url += "?" + DeviceInfo.buildSignedQuery();
                }
                // Zoom is off for the internal-referral title, for links containing "recommend"
                // and for links lacking the checked host fragment; all other links open with zoom
                // on. The test reads the raw link, not the signed url.
                if (DeviceInfo.equalsNullSafe(functionList.get(position).getTitle(), "内部推荐") ||
                        functionList.get(position).getLink().contains("recommend") ||
                        !functionList.get(position).getLink().contains("xinrenxinshi"))
                    openWeb(H5Activity.class, url, functionList.get(position).getTitle(), false);
                else
                    openWeb(H5Activity.class, url, functionList.get(position).getTitle(), true);
                break;

            case 1:
                //我的团队
                openPage(MyTeamActivity.class);
                break;
            case 2:
                //任务
                openPage(TaskListActivity.class);
                break;
            case 3:
                //我的分享
                openPage(MyShareActivity.class);
                break;
            case 4:
                //工资单：先查是否已设密码，回复见 10008
                sendRequest(RetrofitFactory.createService(PayrollAttendanceApi.class).hasPassword(), 10008);
                break;
            default:
                Toasts.makeCenteredToast("此功能需升至最新版本体验使用", activity).show();
                break;
        }
    }


    /**
     * Opens a native screen with the slide transition that every navigation in this presenter
     * uses.
     */
    protected void openPage(Class aClass) {
        Intent intent = new Intent(activity, aClass);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }


    /**
     * Takes the same extras as openWeb, but the result returns to the activity under requestCode;
     * applyLeave passes 9991.
     */
    protected void openWebForResult(Class aClass, int requestCode, String url, String title, boolean isNeedZoom) {
        Intent intent = new Intent(activity, aClass);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNeedZoom", isNeedZoom);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }


    protected void openWeb(Class aClass, String url, String title, boolean isNeedZoom) {
        Intent intent = new Intent(activity, aClass);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNeedZoom", isNeedZoom);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    public void loadFunctions() {

        sendRequest(RetrofitFactory.createService(WorkApi.class).getWorkHomeInfo(), 10021);
    }

    public void showApplyTypes() {

        // A null list (no 10021 reply yet) and an empty one both end in the same toast.
        if (applyList == null || applyList.size() == 0) {
            Toasts.makeCenteredToast("管理员未开启任何申请类型，请联系管理员", activity).show();
            return;
        }
        String[] applyTypes = new String[applyList.size()];
        for (int i = 0; i < applyList.size(); i++) {
            // Type names double as the dialog items, so the selected index maps straight back into
            // applyList.
            applyTypes[i] = applyList.get(i).getType();//申请类型
        }

        SpannableString title = new SpannableString("申请类型");
        title.setSpan(new AbsoluteSizeSpan(18, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableString positiveText = new SpannableString("确认");
        positiveText.setSpan(new AbsoluteSizeSpan(16, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        new MaterialDialog.Builder(activity)
                .title(title)
                .widgetColor(Color.parseColor("#26a69a"))
                .items(applyTypes)
                .itemsColor(Color.parseColor("#26a69a"))
                .positiveText(positiveText)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        String url = applyList.get(which).getLink();
                        if(url.contains("?"))
                        {
                            url += "&" + DeviceInfo.buildSignedQuery();
                        }
                        else
                        {
                            url += "?" + DeviceInfo.buildSignedQuery();
                        }
                        Intent intent = new Intent(activity, H5Activity.class);
                        intent.putExtra("url", url);
                        // Type names longer than three characters are used as the title unchanged;
                        // shorter ones get "申请" appended, so a two-character type becomes a
                        // four-character title.
                        if (applyList.get(which).getType().length() > 3)
                            intent.putExtra("title", applyList.get(which).getType());
                        else
                            intent.putExtra("title", applyList.get(which).getType() + "申请");
                        intent.putExtra("isNeedZoom", true);
                        // Uses the same request code as applyLeave, so both apply pages return
                        // results under 9991.
                        activity.startActivityForResult(intent, 9991);
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
                        return false;
                    }
                }).show();
    }

    public void startLocation()
    {
        locationClient = new AMapLocationClient(activity.getApplicationContext());
        locationClient.setLocationListener(this);

        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // In one-shot mode a single fix reaches onLocationChanged, and setOnceLocationLatest asks
        // for the most recent one.
        locationClientOption.setOnceLocation(true);
        locationClientOption.setOnceLocationLatest(true);
        // Mock locations are refused, network lookups time out after 10000 ms, and caching is off
        // so a stored fix is not reused.
        locationClientOption.setMockEnable(false);
        locationClientOption.setHttpTimeOut(10000);
        locationClientOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationClientOption);

        locationClient.startLocation();
    }

    public void clockIn() {

        // The indicator goes up before the permission check; it is taken down by the sign reply
        // handlers, or right away when permissions must be requested.
        viewBar.showLoading("打卡中...");
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            // If any one of the four permissions is missing, all four are requested together under
            // code 9992, and no location starts during this call.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 9992);
            // The answer goes to the activity, not here, so the indicator must not stay up.
            viewBar.dismissLoading();
        }
        else
        {
            startLocation();
        }
    }

    public void applyLeave() {

        if (DeviceInfo.isEmptyOrNull(askForLeaveUrl)) {
            Toasts.makeCenteredToast("管理员未开启任何请假类型，请联系管理员", activity).show();
        } else {
            String url = askForLeaveUrl;
            if(url.contains("?"))
            {
                url += "&" + DeviceInfo.buildSignedQuery();
            }
            else
            {
                url += "?" + DeviceInfo.buildSignedQuery();
            }
            openWebForResult(H5Activity.class, 9991, url, "请假申请", true);
        }
    }

    public JobViewBar getViewBar() {
        return viewBar;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // The MAC is read before the result is checked, so both the real and the fallback sign
        // request send it.
        String mac = DeviceInfo.getWifiMacAddress(activity);

        if (amapLocation != null) {
            // An error code of 0 marks a usable fix; the return skips the fallback request below.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                double latitude = amapLocation.getLatitude();//获取纬度
                double longitude = amapLocation.getLongitude();//获取经度
                sendRequest(RetrofitFactory.createService(PayrollAttendanceApi.class).sign(longitude,latitude,mac), 10007);
                return;

            } else {
                // A non-zero error code reaches the fallback sign request after this call, and so
                // does a null location.
                com.a.a.c("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }

        //定位失败时以 0,0 坐标打卡
        sendRequest(RetrofitFactory.createService(PayrollAttendanceApi.class).sign(0.0d,0.0d,mac), 10007);
    }
}
