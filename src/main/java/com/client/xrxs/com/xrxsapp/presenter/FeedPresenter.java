/*
 * Drives the home feed screen. It loads pages of feed items into the shared feeds list, hands them
 * to a FeedListViewBar for display, and reacts to taps on items, comments, likes, favorites,
 * deletion and sign-in. Every network call goes through sendRequest with a numeric request code,
 * and onSuccess, onFailure and onError switch on that code to update feeds and the view. Many taps
 * first record their target in fields such as selectedPosition, feedIndex and commentIndex, and
 * the matching callback reads them later, so those fields must still point at the same item when
 * the reply arrives. Sign-in gets a fresh location fix, posts the coordinates, and writes the
 * result back into the sign-in feed item.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.logging.Logger;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.H5Activity;
import com.client.xrxs.com.xrxsapp.activity.LoginActivity;
import com.client.xrxs.com.xrxsapp.activity.NoticeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.ReadShareActivity;
import com.client.xrxs.com.xrxsapp.activity.TaskDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.CommentAdapter;
import com.client.xrxs.com.xrxsapp.adapter.FeedAdapter;
import com.client.xrxs.com.xrxsapp.api.IndexApi;
import com.client.xrxs.com.xrxsapp.api.PayrollAttendanceApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.StudyApi;
import com.client.xrxs.com.xrxsapp.bean.CommentListModel;
import com.client.xrxs.com.xrxsapp.bean.FastSignModel;
import com.client.xrxs.com.xrxsapp.bean.FeedListModel;
import com.client.xrxs.com.xrxsapp.bean.FeedMetaModel;
import com.client.xrxs.com.xrxsapp.bean.NoticeMetaModel;
import com.client.xrxs.com.xrxsapp.bean.SupportListModel;
import com.client.xrxs.com.xrxsapp.bean.TaskMetaModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.FeedListViewBar;
import com.client.xrxs.com.xrxsapp.widget.calendarview.schedule.ScheduleRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener for everything it drives: refresh, load-more, item and comment
 * clicks, the comment-delete dialog, location updates and API results. All of these events come
 * back into this one object and share its fields.
 */
public class FeedPresenter extends BasePresenter implements DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        AMapLocationListener, CommentAdapter.OnCommentClickListener, FeedAdapter.OnItemClickListener,
        ApiCallback, ScheduleRecyclerView.OnLoadMoreListener {
	
    /**
     * Created in onInit. Every method that touches the view assumes onInit has already run.
     */
    private FeedListViewBar feedListView;
    /**
     * The same list is given to the recycler view in setupRecyclerView. It is changed in place,
     * and each change is followed by refreshItem, refreshItemAt, reloadList or refreshList so the
     * view stays in step.
     */
    private List<FeedListModel> feeds;
    /**
     * Written with companyId, company and employeeId on each page load. The name, employeeId and
     * avatar values are read back to build local comments and likes for the current user.
     */
    private SharedPreferences userPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Created anew by each startLocation call and shut down after each sign-in reply. It stays
     * null until the first location request.
     */
    private AMapLocationClient locationClient = null;

    /**
     * Paging cursor. Zero asks for the first page and makes the reply replace the list. Any other
     * value is the pageTime of the last loaded item, and the reply is appended.
     */
    private long pageTime;
    /**
     * Set to 10 in onInit. A page that returns fewer items than this turns load-more off.
     */
    private int pageSize;
    /**
     * Replaced from the page load and from request 10033. The value drives the salary layout and
     * the today-tab broadcast.
     */
    private int unreadMessageCount = 0;
    /**
     * Replaced from the page load and from request 10034. The value drives the remind and notice
     * icons.
     */
    private int unreadNoticeCount = 0;

    /**
     * The text last sent by submitComment. It is reused when the 10032 success adds the comment to
     * the list locally.
     */
    private String commentText;
    /**
     * Target feed for the next commentFeed call. It is set by a comment tap or a reply tap.
     */
    private String feedId;
    /**
     * Empty for a top-level comment. For a reply it holds the id of the tapped comment, and it is
     * sent with the comment text.
     */
    private String commentId;
    /**
     * Id returned by the last successful comment. It stands in when a locally added comment
     * without its own id is deleted.
     */
    private String newCommentId;
    /**
     * The comment being replied to. Its name and employeeId are copied into the local reply on
     * success.
     */
    private CommentListModel replyTarget;

    /**
     * Index into feeds of the item the latest like, favorite, comment or delete acts on. It stays
     * -1 until the first such tap.
     */
    private int selectedPosition = -1;
    private boolean isReply = false;
    /**
     * Chooses between the sign and fastSign endpoints. It is set to true for the automatic sign-in
     * after a page load and to false when the user taps the sign-in card.
     */
    private boolean isRegularSign = true;
    /**
     * Indexes of the comment awaiting delete confirmation, set by onCommentClick. The dialog
     * handler and the 10037 success read them back.
     */
    private int commentIndex = 0;
    private int feedIndex = 0;

    public FeedPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Posts the coordinates and the Wi-Fi MAC address. Both endpoints share request code 10053, so
     * one branch in each callback handles either reply. onLocationChanged passes 0.0, 0.0 when no
     * fix was obtained.
     */
    private void submitSignIn(double latitude, double longitude) {
        String macAddress = DeviceInfo.getWifiMacAddress(activity);
        // the sign-in requests take longitude before latitude
        if (isRegularSign) {
            sendRequest(RetrofitFactory.createService(PayrollAttendanceApi.class).sign(longitude, latitude, macAddress), 10053);
        } else {
            sendRequest(RetrofitFactory.createService(PayrollAttendanceApi.class).fastSign(longitude, latitude, macAddress), 10053);
        }
    }
    /**
     * Sends deleteStudy only from the positive button. The 10058 success then removes feeds at
     * selectedPosition, which the caller set to this same position just before.
     */
    private void confirmDeleteFeed(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("确定要删除这个分享吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendRequest(RetrofitFactory.createService(StudyApi.class).deleteStudy(feeds.get(position).getFeedId()), 10058);
            }
        });
        builder.setNegativeButton("取消", null);
        // Made non-cancelable so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Writes a sign-in result into the feed item whose type is "3". Callers pass 0 while signing
     * is under way, 1 when the reply has a sign time, and 2 otherwise or on failure. feeds must be
     * non-empty, because index 0 is used when no item has type "3".
     */
    private void updateSignInFeed(int state, String title, String content) {
        int pos = 0;
        // Keeps the last match, not the first. For item types [3, 1, 3], pos ends at 2.
        for (int i = 0; i < feeds.size(); i++) {
            if (DeviceInfo.equalsNullSafe(feeds.get(i).getType(), "3")) {
                pos = i;
            }
        }
        feeds.get(pos).setDetailType("" + state);
        feeds.get(pos).setTitle(title);
        feeds.get(pos).setContent(content);
        // Only the final states 1 and 2 get a fresh time label. State 0 keeps the item's existing
        // time.
        if (state != 0) {
            feeds.get(pos).setTime("刚刚");
        }
        // Flags the item so the view plays the result animation when refreshItem rebinds it.
        feeds.get(pos).setShowSignResultAnimation(true);
        feedListView.refreshItem(pos);
    }
    /**
     * Opens a screen with one string extra, using the same slide transition as the other openers
     * here.
     */
    private void openActivity(Class target, String paramKey, String paramValue) {
        Intent intent = new Intent(activity, target);
        intent.putExtra(paramKey, paramValue);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }
    /**
     * Passes url, title and the zoom flag as extras to the web page screen.
     */
    private void openH5Activity(Class target, String url, String title, boolean isNeedZoom) {
        Intent intent = new Intent(activity, target);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNeedZoom", isNeedZoom);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    /**
     * Stores nextSignTime from the first type "3" item whose meta parses and has a non-empty
     * nextSignTime, then stops. Items without one are skipped, and nothing is written if no item
     * qualifies. It runs over the whole list after every page load.
     */
    private void cacheSignInTime(List<FeedListModel> feedList) {
        for (int i = 0; i < feedList.size(); i++) {
            if (DeviceInfo.equalsNullSafe(feedList.get(i).getType(), "3")) {
                // Same preferences file as userPrefs, opened again here.
                SharedPreferences prefs = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
                FastSignModel fastSignModel = JsonUtils.fromJson(feedList.get(i).getMeta(), FastSignModel.class);
                if (fastSignModel != null && DeviceInfo.hasText(fastSignModel.getNextSignTime())) {
                    SharedPreferences.Editor signEditor = prefs.edit();
                    signEditor.putString("nextSignTime", fastSignModel.getNextSignTime());
                    signEditor.apply();
                    return;
                }
            }
        }
    }

    /**
     * Passes the feed id and url so the share screen can show the item.
     */
    private void openReadShareActivity(Class target, String feedId, String url) {
        Intent intent = new Intent(activity, target);
        intent.putExtra("feedId", feedId);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    /**
     * Refuses an empty or null id with a toast instead of sending a request. A valid id is deleted
     * under code 10037.
     */
    private void deleteComment(String commentId) {
        if (!DeviceInfo.isEmptyOrNull(commentId)) {
            sendRequest(RetrofitFactory.createService(IndexApi.class).deleteFeedComment(commentId), 10037);
        } else {
            Toasts.makeCenteredToast("数据异常，请刷新后重试", activity).show();
        }
    }
    /**
     * Reads pageTime and pageSize at call time, so callers set pageTime first. The reply is
     * handled under code 10026.
     */
    private void loadFeeds() {
        sendRequest(RetrofitFactory.createService(IndexApi.class).getIndex(pageTime, pageSize), 10026);
    }

    /**
     * Shows the salary layout only for a positive unread message count; zero or a negative count
     * hides it. The notice count then decides the remind icon: a positive count shows it, zero
     * hides it and shows the notice icon, and a negative count hides it. Each call ends by
     * broadcasting the today-tab state.
     */
    private void refreshBadges() {
        if (unreadMessageCount == 0) {
            feedListView.showSalaryLayout(false);
        } else if (unreadMessageCount < 0) {
    		feedListView.showSalaryLayout(false);
    	} else {
    		feedListView.showSalaryLayout(true);
    	}
        feedListView.setRemindIconVisible(true);
        if (unreadNoticeCount > 0) {
            feedListView.setRemindIconVisible(true);
        } else if (unreadNoticeCount == 0) {
            feedListView.setRemindIconVisible(false);
            feedListView.setNoticeIconVisible(true);
        } else {
            feedListView.setRemindIconVisible(false);
        }
        broadcastTodayTabUpdate();
    }
    /**
     * Tells other screens through a local broadcast whether to show the today-tab mark. isNeedShow
     * is true for any nonzero count, so a negative count also sets it.
     */
    private void broadcastTodayTabUpdate() {
        Intent intent = new Intent();
        intent.setAction("ACTION_BROADCAST_UPDATE_TODAY_TAB");
        if (unreadMessageCount == 0) {
            intent.putExtra("isNeedShow", false);
        } else {
            intent.putExtra("isNeedShow", true);
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Starts location only when all four permissions are already granted. Otherwise it requests
     * all four with code 9992 and returns without starting location. startLocation is public, so
     * the flow can resume from outside once the permissions are granted.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE}, 9992);
        } else {
            startLocation();
        }
    }
    /**
     * Builds a new one-shot client on each call: high-accuracy mode, a single latest fix, mock
     * locations rejected, a 10-second HTTP timeout and no cache, so each sign-in uses a fresh
     * position. The fix is delivered to onLocationChanged.
     */
    public void startLocation() {
        locationClient = new AMapLocationClient(activity);
        locationClient.setLocationListener(this);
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
    /**
     * Must run before any other method. It creates the view, the feeds list and userPrefs,
     * registers this object as the API callback, shows the loading state and requests the first
     * page with pageTime 0 and size 10.
     */
    @Override
    public void onInit() {
        feedListView = new FeedListViewBar(activity);
        feedListView.setOnRefreshListener(this);
        setCallback(this);
        feeds = new ArrayList<FeedListModel>();
        userPrefs = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
        feedListView.showLoading("加载中...");
        pageTime = 0;
        pageSize = 10;
        loadFeeds();
    }

    /**
     * Each case relies on fields set when its request was sent, so those fields must not have
     * moved to another item in the meantime.
     */
    @Override
    public void onSuccess(int requestCode, ArrayMap<String, Object> resultMap) {
        switch (requestCode) {
            // Adds the time to the toast only when the reply carries a non-empty one. It then
            // releases the location client and clears the loading state.
            case 10007:
                Toasts.makeCenteredToast(resultMap.get("time") != null && DeviceInfo.hasText(resultMap.get("time").toString())
                        ? "打卡成功，打卡时间 " + resultMap.get("time").toString()
                        : "打卡成功", activity.getApplication()).show();
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
                feedListView.dismissLoading();
                break;
            case 10026:
                feedListView.setRefreshing(false);
                // Saves the company and the employee identity. The comment, like and
                // comment-ownership checks later read employeeId back.
                prefsEditor = userPrefs.edit();
                prefsEditor.putString("companyId", (String) resultMap.get("companyId"));
                prefsEditor.putString("company", (String) resultMap.get("company"));
                prefsEditor.putString("employeeId", (String) resultMap.get("employeeId"));
                prefsEditor.apply();
                feedListView.bindData(resultMap);
                // A count is replaced only when the reply sends a non-empty value, and otherwise
                // the previous count is kept. The value must parse as an int.
                if (resultMap.get("unReadMessageCount") != null && DeviceInfo.hasText(resultMap.get("unReadMessageCount").toString())) {
                    unreadMessageCount = Integer.parseInt(resultMap.get("unReadMessageCount").toString());
                }
                if (resultMap.get("unReadNotice") != null && DeviceInfo.hasText(resultMap.get("unReadNotice").toString())) {
                    unreadNoticeCount = Integer.parseInt(resultMap.get("unReadNotice").toString());
                }
                refreshBadges();
                if (resultMap.get("feedModelList") != null) {
                    List feedMaps = (List) resultMap.get("feedModelList");
                    // The first page clears the list and sets the recycler view up again, with
                    // this object as its listeners. Later pages are appended and only reloaded.
                    if (pageTime == 0) {
                        feeds.clear();
                        feeds.addAll(JsonUtils.convertLinkedMapList(feedMaps, FeedListModel.class));
                        feedListView.setupRecyclerView(feeds, this, this, this);
                    } else {
                        feeds.addAll(JsonUtils.convertLinkedMapList(feedMaps, FeedListModel.class));
                        feedListView.reloadList();
                    }
                    cacheSignInTime(feeds);
                    // With pageSize 10, a page of 7 items turns load-more off because no more are
                    // expected. A full page of 10 leaves it on.
                    if (feedMaps.size() < pageSize) {
                        feedListView.setLoadMoreEnable(false);
                    } else {
                        feedListView.setLoadMoreEnable(true);
                    }
                }
                feedListView.setRefreshing(false);
                feedListView.dismissLoading();
                // When the newest item is the sign-in card (type "3") with detail type "0", a
                // regular sign-in starts automatically after every load, including
                // pull-to-refresh.
                if (!feeds.isEmpty() && DeviceInfo.equalsNullSafe(feeds.get(0).getType(), "3") && DeviceInfo.equalsNullSafe(feeds.get(0).getDetailType(), "0")) {
                    isRegularSign = true;
                    checkLocationPermission();
                }
                break;
            // signTime, feedTitle and feedContent must all be present in the reply. nextSignTime
            // is stored only when it parses to a value above zero.
            case 10053:
                String signTime = resultMap.get("signTime").toString();
                String title = resultMap.get("feedTitle").toString();
                String desc = resultMap.get("feedContent").toString();
                if (resultMap.get("nextSignTime") != null && Long.parseLong(resultMap.get("nextSignTime").toString()) > 0) {
                    String nextSignTimestamp = resultMap.get("nextSignTime").toString();
                    prefsEditor = userPrefs.edit();
                    prefsEditor.putString("nextSignTime", nextSignTimestamp);
                    prefsEditor.apply();
                }
                // A non-empty sign time marks the card with state 1. An empty one marks it with
                // state 2 but still shows the server's title and content.
                if (DeviceInfo.hasText(signTime)) {
                    updateSignInFeed(1, title, desc);
                } else {
                    updateSignInFeed(2, title, desc);
                }
                // The one-shot client is released after every sign-in reply, whether it succeeds,
                // fails or errors.
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
                break;
            // The fresh count replaces the stored one when present, and both badge areas are then
            // redrawn.
            case 10033:
                if (resultMap.get("count") != null) {
                    unreadMessageCount = Integer.parseInt(resultMap.get("count").toString());
                }
                refreshBadges();
                break;
            case 10034:
                if (resultMap.get("count") != null) {
                    unreadNoticeCount = Integer.parseInt(resultMap.get("count").toString());
                }
                refreshBadges();
                break;
            // Adds the new comment locally instead of reloading. The author comes from prefs, the
            // text from commentText and the id from newCommentId. Reply fields are set only when
            // isReply is on and replyTarget exists. The comment is appended to the feed at
            // selectedPosition, and the comment list is created first when it is null.
            case 10032:
                if (resultMap.get("newCommentId") != null) {
                    newCommentId = resultMap.get("newCommentId").toString();
                }
                CommentListModel comment = new CommentListModel();
                String commentPersonName = userPrefs.getString("name", "");
                String commentPersonId = userPrefs.getString("employeeId", "");
                comment.setName(commentPersonName);
                if (isReply && this.replyTarget != null) {
                    comment.setReplyPersonName(this.replyTarget.getName());
                    comment.setReplyPersonId(this.replyTarget.getEmployeeId());
                }
                comment.setEmployeeId(commentPersonId);
                comment.setContent(commentText);
                comment.setCommentId(newCommentId);
                if (feeds.get(selectedPosition).getCommentModelList() == null) {
                    List<CommentListModel> newComments = new ArrayList<CommentListModel>();
                    feeds.get(selectedPosition).setCommentModelList(newComments);
                }
                feeds.get(selectedPosition).getCommentModelList().add(comment);
                feedListView.refreshItem(selectedPosition);
                Toasts.makeCenteredToast("评论成功", activity).show();
                break;
            // Appends the current user to the like list. The flag and the count were already
            // changed when the tap was handled.
            case 10028:
                SupportListModel newSupport = new SupportListModel();
                newSupport.setName(userPrefs.getString("name", ""));
                newSupport.setEmployeeId(userPrefs.getString("employeeId", ""));
                newSupport.setHeadImageUrl(userPrefs.getString("avatar", ""));
                feeds.get(selectedPosition).getSupportModelList().add(newSupport);
                feedListView.refreshItem(selectedPosition);
                break;
            // Removes the first entry whose employeeId matches the current user, refreshes that
            // item and returns at once. When nothing matches, the list and the view are left as
            // they are.
            case 10029:
                List<SupportListModel> oldSupportList = feeds.get(selectedPosition).getSupportModelList();
                for (int i = 0; i < oldSupportList.size(); i++) {
                    if (DeviceInfo.equalsNullSafe(oldSupportList.get(i).getEmployeeId(), userPrefs.getString("employeeId", ""))) {
                        feeds.get(selectedPosition).getSupportModelList().remove(i);
                        feedListView.refreshItem(selectedPosition);
                        return;
                    }
                }
                break;
            // Uses the indexes recorded by onCommentClick to drop the confirmed comment.
            case 10037:
                Toasts.makeCenteredToast("删除成功", activity).show();
                feeds.get(feedIndex).getCommentModelList().remove(commentIndex);
                feedListView.refreshItem(feedIndex);
                break;
            // Removes the item at selectedPosition, which confirmDeleteFeed's caller set.
            case 10058:
                feeds.remove(selectedPosition);
                feedListView.reloadList();
                break;
            default:
                break;
        }
    }

    /**
     * Handles failures the server reports. Most cases undo the local changes made when the request
     * was sent.
     */
    @Override
    public void onFailure(int requestCode, Integer errorCode, String errorMessage) {
        switch (requestCode) {
            case 10007:
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
                feedListView.dismissLoading();
                break;
            case 10026:
                // Turns load-more back on so the user can retry the page.
                feedListView.setLoadMoreEnable(true);
                feedListView.dismissLoading();
                feedListView.setRefreshing(false);
                break;
            case 10053:
                // Leaves the card in state 2 with a retry prompt and the server's message.
                updateSignInFeed(2, "<font color='#FF9033'>打卡失败,点击再次打卡!</font>", "<font color='#999999'>" + errorMessage + "</font>");
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
                break;
            case 10033:
                // Only error code 2006 on the unread message request opens the login screen. Other
                // codes on this request are ignored.
                if (errorCode == 2006) {
                    Intent intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case 10028:
                // Restores the support flag and count to what they were before the optimistic
                // toggle in onItemClick.
                feeds.get(selectedPosition).setIsSupport("0");
                int decreasedCount = Integer.parseInt(feeds.get(selectedPosition).getSupportCount()) - 1;
                feeds.get(selectedPosition).setSupportCount(decreasedCount + "");
                feedListView.refreshItemAt(selectedPosition);
                break;
            case 10029:
                // Reverses a failed unlike. For example, a liked count of 5 shown as 4 after the
                // tap goes back to 5 and to liked.
                feeds.get(selectedPosition).setIsSupport("1");
                int increasedCount = Integer.parseInt(feeds.get(selectedPosition).getSupportCount()) + 1;
                feeds.get(selectedPosition).setSupportCount(increasedCount + "");
                feedListView.refreshItemAt(selectedPosition);
                break;
            case 10056:
                // 10056 was a favorite request, so the flag is restored to "0". 10057 below was an
                // unfavorite request, so its flag goes back to "1".
                feeds.get(selectedPosition).setIsFavorite("0");
                feedListView.refreshItemAt(selectedPosition);
                break;
            case 10057:
                feeds.get(selectedPosition).setIsFavorite("1");
                feedListView.refreshItemAt(selectedPosition);
                break;
            default:
                break;
        }
    }

    /**
     * Handles transport-level errors. These mirror onFailure, but they refresh the whole list
     * instead of one item, and for sign-in they show a fixed network message instead of a server
     * message.
     */
    @Override
    public void onError(int requestCode, Throwable error) {
        switch (requestCode) {
            case 10007:
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
                feedListView.dismissLoading();
                break;
            case 10026:
                feedListView.setLoadMoreEnable(true);
                feedListView.dismissLoading();
                feedListView.setRefreshing(false);
                break;
            case 10053:
                updateSignInFeed(2, "<font color='#FF9033'>打卡失败,点击再次打卡!</font>", "<font color='#999999'>网络开小差了</font>");
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
                break;
            case 10028:
                feeds.get(selectedPosition).setIsSupport("0");
                int decreasedCount = Integer.parseInt(feeds.get(selectedPosition).getSupportCount()) - 1;
                feeds.get(selectedPosition).setSupportCount(decreasedCount + "");
                feedListView.refreshList();
                break;
            case 10029:
                feeds.get(selectedPosition).setIsSupport("1");
                int increasedCount = Integer.parseInt(feeds.get(selectedPosition).getSupportCount()) + 1;
                feeds.get(selectedPosition).setSupportCount(increasedCount + "");
                feedListView.refreshList();
                break;
            case 10056:
                feeds.get(selectedPosition).setIsFavorite("0");
                feedListView.refreshList();
                break;
            case 10057:
                feeds.get(selectedPosition).setIsFavorite("1");
                feedListView.refreshList();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing; any list delivered here is ignored.
     */
    @Override
    public void onListLoaded(int requestCode, List results) {
    }

    /**
     * Dispatches on the id of the tapped view. position indexes feeds.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.riv_head:
                // Opens the author's profile only when the meta JSON parses and holds an employee
                // id. Otherwise the tap does nothing.
                FeedMetaModel feedMetaModel = JsonUtils.fromJson(feeds.get(position).getMeta(), FeedMetaModel.class);
                if (feedMetaModel != null && DeviceInfo.hasText(feedMetaModel.getEmployeeId())) {
                    openActivity(EmployeeDetailActivity.class, "employeeId", feedMetaModel.getEmployeeId());
                }
                break;
            case R.id.ll_employee:
                Logger.d("feedId:" + feeds.get(position).getFeedId());
                // Reports the item as read under code 10036. No case in the callbacks matches that
                // code, so its reply falls to the default branch.
                sendRequest(RetrofitFactory.createService(IndexApi.class).readFeedCallback(feeds.get(position).getFeedId()), 10036);
                // Detail type "3" opens a notice and "11" opens a task. Any other detail type
                // opens the item's url in the web screen, or shows a toast when the item has no
                // url.
                if (DeviceInfo.equalsNullSafe(feeds.get(position).getDetailType(), "3")) {
                    if (DeviceInfo.hasText(feeds.get(position).getMeta())) {
                        NoticeMetaModel noticeMetaModel = JsonUtils.fromJson(feeds.get(position).getMeta(), NoticeMetaModel.class);
                        openActivity(NoticeDetailActivity.class, "noticeId", noticeMetaModel.getNoticeId());
                    } else {
                        Toasts.makeCenteredToast("数据异常，请刷新后重试", activity).show();
                    }
                } else if (DeviceInfo.equalsNullSafe(feeds.get(position).getDetailType(), "11")) {
                    if (DeviceInfo.hasText(feeds.get(position).getMeta())) {
                        TaskMetaModel taskMetaModel = JsonUtils.fromJson(feeds.get(position).getMeta(), TaskMetaModel.class);
                        // A task with status "2" is not opened. A toast is shown instead, and both
                        // unread counts are fetched again.
                        if (DeviceInfo.equalsNullSafe(taskMetaModel.getStatus(), "2")) {
                            Toasts.makeCenteredToast("该任务已被撤回", activity).show();
                            loadUnreadMessageCount();
                            loadUnreadNoticeCount();
                        } else {
                            openActivity(TaskDetailActivity.class, "taskId", taskMetaModel.getTaskId());
                        }
                    } else {
                        Toasts.makeCenteredToast("数据异常，请刷新后重试", activity).show();
                    }
                } else {
                    if (DeviceInfo.hasText(feeds.get(position).getUrl())) {
                        String url = feeds.get(position).getUrl();
                        // Chooses the separator from the url. For example, "a?x=1" becomes
                        // "a?x=1&" plus the signed query, and "a" becomes "a?" plus the signed
                        // query.
                        if (url.contains("?")) {
                            url = url + "&" + DeviceInfo.buildSignedQuery();
                        } else {
                            url = url + "?" + DeviceInfo.buildSignedQuery();
                        }
                        openH5Activity(H5Activity.class, url, feeds.get(position).getTitle(), true);
                    } else {
                        Toasts.makeCenteredToast("此功能需升至最新版本体验使用", activity).show();
                    }
                }
                break;
            case R.id.ll_h5:
                sendRequest(RetrofitFactory.createService(IndexApi.class).readFeedCallback(feeds.get(position).getFeedId()), 10036);
                // Items of type "4" open in the read-share screen with their feed id. All other
                // items open as a plain web page without zoom.
                if (DeviceInfo.equalsNullSafe(feeds.get(position).getType(), "4")) {
                    openReadShareActivity(ReadShareActivity.class, feeds.get(position).getFeedId(), feeds.get(position).getUrl());
                } else {
                    openH5Activity(H5Activity.class, feeds.get(position).getUrl(), feeds.get(position).getTitle(), false);
                }
                break;
            case R.id.ll_autosign:
                // A manual tap uses fastSign. The card shows the in-progress state before
                // permissions and location are checked.
                isRegularSign = false;
                updateSignInFeed(0, "自觉努力打卡中...", "");
                checkLocationPermission();
                break;
            // Optimistic toggle: the flag and count change before the server replies. A failure of
            // 10028 or 10029 restores both. supportCount must parse as an int.
            case R.id.iv_support:
                selectedPosition = position;
                int currentSupport;
                if (DeviceInfo.equalsNullSafe(feeds.get(position).getIsSupport(), "1")) {
                    sendRequest(RetrofitFactory.createService(IndexApi.class).unSupportFeed(feeds.get(position).getFeedId()), 10029);
                    feeds.get(position).setIsSupport("0");
                    currentSupport = Integer.parseInt(feeds.get(position).getSupportCount()) - 1;
                } else {
                    sendRequest(RetrofitFactory.createService(IndexApi.class).supportFeed(feeds.get(position).getFeedId()), 10028);
                    feeds.get(position).setIsSupport("1");
                    currentSupport = Integer.parseInt(feeds.get(position).getSupportCount()) + 1;
                }
                feeds.get(position).setSupportCount(currentSupport + "");
                feedListView.playActionAnimation(position, 0);
                feedListView.refreshItem(position);
                break;
            case R.id.iv_comment:
                selectedPosition = position;
                // Starts a top-level comment, so any earlier reply target is not used, and
                // commentId is cleared.
                isReply = false;
                feedId = feeds.get(position).getFeedId();
                commentId = "";
                feedListView.showCommentPopup("请输入评论");
                break;
            case R.id.tv_delete:
                selectedPosition = position;
                confirmDeleteFeed(position);
                break;
            case R.id.iv_collect:
                selectedPosition = position;
                // Optimistic like the like toggle. Unfavorite is sent as 10057 and favorite as
                // 10056, and a failure of either restores the flag.
                if (DeviceInfo.equalsNullSafe(feeds.get(position).getIsFavorite(), "1")) {
                    sendRequest(RetrofitFactory.createService(StudyApi.class).unFavoriteStudy(feeds.get(position).getFeedId()), 10057);
                    feeds.get(position).setIsFavorite("0");
                } else {
                    sendRequest(RetrofitFactory.createService(StudyApi.class).favoriteStudy(feeds.get(position).getFeedId()), 10056);
                    feeds.get(position).setIsFavorite("1");
                }
                feedListView.playActionAnimation(position, 1);
                feedListView.refreshItem(position);
                break;
            default:
                break;
        }
    }

    /**
     * A tap on the user's own comment, matched by employeeId, asks to delete it and records
     * feedIndex and commentIndex for the dialog. A tap on anyone else's comment opens a reply
     * popup aimed at that comment. replyTarget, feedId and commentId are set in both cases.
     */
    @Override
    public void onCommentClick(View view, int commentPosition, int feedPosition, CommentListModel comment) {
        replyTarget = comment;
        feedId = feeds.get(feedPosition).getFeedId();
        commentId = comment.getCommentId();
        SharedPreferences prefs = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
        String employeeId = prefs.getString("employeeId", "");
        if (DeviceInfo.equalsNullSafe(comment.getEmployeeId(), employeeId)) {
            commentIndex = commentPosition;
            feedIndex = feedPosition;
            // This object is the dialog listener, so confirming leads to onClick below.
            feedListView.showConfirm("提醒", "确认删除这条评论吗？", this);
        } else {
            isReply = true;
            selectedPosition = feedPosition;
            feedListView.showCommentPopup("回复" + comment.getName());
        }
    }
    /**
     * Removes only the first item with the given id and then stops. An unknown id leaves the list
     * unchanged.
     */
    public void removeFeed(String feedId) {
        for (int i = 0; i < feeds.size(); i++) {
            if (DeviceInfo.equalsNullSafe(feeds.get(i).getFeedId(), feedId)) {
                feeds.remove(i);
                feedListView.refreshList();
                return;
            }
        }
    }

    /**
     * Sets the favorite flag on the first item with the given id and refreshes the list. No item
     * matches an unknown id, so nothing changes.
     */
    public void updateFavoriteState(String feedId, boolean isFavorite) {
        for (int i = 0; i < feeds.size(); i++) {
            if (DeviceInfo.equalsNullSafe(feeds.get(i).getFeedId(), feedId)) {
                if (isFavorite) {
                    feeds.get(i).setIsFavorite("1");
                } else {
                    feeds.get(i).setIsFavorite("0");
                }
                feedListView.refreshList();
                return;
            }
        }
    }

    /**
     * Restarts from the first page. Load-more stays off until the page reply turns it back on.
     */
    @Override
    public void onRefresh() {
        pageTime = 0;
        loadFeeds();
        feedListView.setLoadMoreEnable(false);
    }
    /**
     * Same reset as onRefresh, but it also shows the refresh spinner for a refresh started by
     * code.
     */
    public void reloadFeeds() {
        pageTime = 0;
        feedListView.setRefreshing(true);
        loadFeeds();
    }
    public void loadUnreadMessageCount() {
        sendRequest(RetrofitFactory.createService(IndexApi.class).getUnReadMessageCount(), 10033);
    }
    public void loadUnreadNoticeCount() {
        sendRequest(RetrofitFactory.createService(IndexApi.class).getUnReadNoticeCount(), 10034);
    }
    /**
     * Empty text does nothing, and whitespace-only text shows a warning. Otherwise the comment is
     * sent with the feedId and commentId from the last comment or reply tap. The popup closes and
     * the list scrolls to selectedPosition before the reply; the comment itself is added only on
     * the 10032 success.
     */
    public void submitComment() {
        commentText = feedListView.getCommentText();
        if (commentText.length() != 0) {
            if (commentText.trim().length() == 0) {
                Toasts.makeCenteredToast("请输入合法评论", activity).show();
            } else {
                sendRequest(RetrofitFactory.createService(IndexApi.class).commentFeed(feedId, commentId, commentText), 10032);
                feedListView.dismissCommentPopup();
                feedListView.scrollToItem(selectedPosition);
            }
        }
    }

    public FeedListViewBar getFeedListView() {
        return this.feedListView;
    }

    /**
     * True for any nonzero count, a negative one included.
     */
    public boolean hasUnreadMessages() {
        return unreadMessageCount != 0;
    }

    /**
     * Plays the signing animation only when the first item has detail type "0".
     */
    public void refreshSignView() {
        if (feeds != null && feeds.size() > 0) {
            if (DeviceInfo.equalsNullSafe(feeds.get(0).getDetailType(), "0")) {
                feedListView.startSigningAnimation();
            }
        }
    }
    public boolean hasFeeds() {
        return feeds != null && feeds.size() > 0;
    }
    /**
     * Uses the pageTime of the last loaded item as the next cursor, so feeds must not be empty
     * here.
     */
    @Override
    public void onLoadMore() {
        pageTime = feeds.get(feeds.size() - 1).getPageTime();
        loadFeeds();
    }

    /**
     * A comment added locally has no id if the server did not return one. In that case the last
     * returned newCommentId is deleted instead.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DeviceInfo.isEmptyOrNull(feeds.get(feedIndex).getCommentModelList().get(commentIndex).getCommentId())) {
            deleteComment(newCommentId);
        } else {
            deleteComment(feeds.get(feedIndex).getCommentModelList().get(commentIndex).getCommentId());
        }
    }

    /**
     * Error code 0 marks a valid fix. A failed or missing fix still sends the sign-in with 0.0,
     * 0.0, so the card always receives a reply to show.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                submitSignIn(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            } else {
                Logger.error("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                submitSignIn(0.0, 0.0);
            }
        } else {
            submitSignIn(0.0, 0.0);
        }
    }
}
