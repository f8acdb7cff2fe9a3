/*
 * Drives the detail screen of one feed: `loadFeed` fetches it, and `onSuccess` binds the response
 * and builds the support and comment adapters. The response map `data` stays as the local copy of
 * the feed's state, and the success handlers update it for support, collect and delete actions.
 * The toggles update the icon before the request is answered, and `onFailure`/`onError` set it
 * back. Deleting a comment passes through three steps: `onItemChildClick` records the index, the
 * confirm dialog calls `onClick`, and `onSuccess` removes that index. `onInit` must run before any
 * request, since every callback writes to `detailBar`.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.FeedDetailCommentAdapter;
import com.client.xrxs.com.xrxsapp.adapter.SupportImageAdapter;
import com.client.xrxs.com.xrxsapp.api.IndexApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.StudyApi;
import com.client.xrxs.com.xrxsapp.bean.CommentListModel;
import com.client.xrxs.com.xrxsapp.bean.SupportListModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.FeedDetailBar;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailPresenter extends BasePresenter implements DialogInterface.OnClickListener,
        SupportImageAdapter.OnItemClickListener, FeedDetailCommentAdapter.CommentItemClickListener, ApiCallback {

    /**
     * View wrapper that every UI change of this presenter goes through; created in onInit.
     */
    private FeedDetailBar detailBar;
    /**
     * Raw map of the last feed detail response, later edited in place for isSupport, isFavorite
     * and supportCount; the toggles and getters read it, so a detail load must have succeeded
     * before they are used.
     */
    private ArrayMap<String, Object> data;

    private List<SupportListModel> supportList;
    private List<CommentListModel> commentList;

    private SupportImageAdapter supportAdapter;
    private FeedDetailCommentAdapter commentAdapter;
    /**
     * Set only when the user taps one of their own comments; read again by onClick and by the
     * delete success handler, so the list must not change in between.
     */
    private int selectedCommentIndex;
    /**
     * Sent with the next comment; it stays set across submissions until another reply tap or
     * setReplyCommentId replaces it.
     */
    private String replyCommentId;
    /**
     * Set by loadFeed and toggleSupport; used by the favorite, delete and read requests and by
     * every broadcast.
     */
    private String feedId;
    private SharedPreferences prefs;

    public FeedDetailPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onInit() {
        detailBar = new FeedDetailBar(activity);
        setCallback(this);
        // Holds the current user's name, avatar and employeeId, used to add and find the user's
        // own support entry.
        prefs = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
    }

    @Override
    public void onSuccess(int requestCode, ArrayMap<String, Object> data) {
        boolean hasSupport = false;
        boolean hasComment = false;
        switch (requestCode) {
            case 10031: // feed detail loaded
                this.data = data;
                detailBar.bindFeed(data);

                // A missing or empty list still yields an empty ArrayList, so the later add and
                // remove in the support handlers always have a list to work on.
                if (data.get("supportList") != null && ((List) data.get("supportList")).size() != 0) {
                    supportList = JsonUtils.convertLinkedMapList((List) data.get("supportList"), SupportListModel.class);
                    hasSupport = true;

                } else {
                    supportList = new ArrayList<>();
                }

                // A new adapter is built on every load because supportList is a new object each
                // time.
                supportAdapter = new SupportImageAdapter(activity, supportList);
                supportAdapter.setOnItemClickListener(this);
                detailBar.setSupportAdapter(supportAdapter);

                // The comment adapter is only built when comments exist; otherwise the previous
                // commentList and adapter are kept.
                if (data.get("commentList") != null && ((List) data.get("commentList")).size() != 0) {

                    commentList = JsonUtils.convertLinkedMapList((List) data.get("commentList"), CommentListModel.class);
                    commentAdapter = new FeedDetailCommentAdapter(commentList, activity);
                    commentAdapter.setOnItemClickListener(this);
                    detailBar.setCommentAdapter(commentAdapter);
                    hasComment = true;

                }
                detailBar.setPanelVisibility(hasSupport, hasComment);
                detailBar.dismissLoading();
                break;
            case 10028: // support
                // The count is cast to int; for example, 3 becomes 4 and the label shows "4". With
                // no count in the map the label shows "1" and the map is left as it was.
                if (this.data.get("supportCount") != null) {
                    this.data.put("supportCount", (int) this.data.get("supportCount") + 1);
                    detailBar.setSupportCount(this.data.get("supportCount") + "");
                } else {
                    detailBar.setSupportCount("1");
                }
                // Local entry built from prefs so the user's avatar appears in the support row
                // without reloading the feed.
                SupportListModel tempModel = new SupportListModel();
                tempModel.setName(prefs.getString("name", ""));
                tempModel.setHeadImageUrl(prefs.getString("avatar", ""));
                tempModel.setEmployeeId(prefs.getString("employeeId", ""));

                supportList.add(tempModel);
                supportAdapter.notifyDataSetChanged();
                detailBar.setSupportListVisibility(View.VISIBLE);
                // Flips the stored flag so the next toggleSupport sends the cancel request.
                this.data.put("isSupport", "1");
                break;
            case 10029: // cancel support
                // For example, a count of 1 drops to 0, and the label is cleared instead of
                // showing "0".
                if (this.data.get("supportCount") != null) {
                    this.data.put("supportCount", (int) this.data.get("supportCount") - 1);
                    if (DeviceInfo.equalsNullSafe(this.data.get("supportCount").toString(), "0")) {
                        detailBar.setSupportCount("");
                    } else {
                        detailBar.setSupportCount(this.data.get("supportCount") + "");
                    }

                } else {
                    detailBar.setSupportCount("");
                }
                // Finds the first entry whose employeeId matches the current user; if none
                // matches, the list is left unchanged.
                int removePos = -1;
                for (int i = 0; i < supportList.size(); i++) {
                    if (DeviceInfo.equalsNullSafe(supportList.get(i).getEmployeeId(), prefs.getString("employeeId", ""))) {
                        removePos = i;
                        break;
                    }
                }

                if (removePos != -1) {
                    supportList.remove(removePos);
                    supportAdapter.notifyDataSetChanged();
                }

                // The row is hidden once the last supporter is gone.
                if (supportList.size() == 0) {
                    detailBar.setSupportListVisibility(View.GONE);
                } else {
                    detailBar.setSupportListVisibility(View.VISIBLE);
                }

                this.data.put("isSupport", "0");
                break;
            case 10032: // comment posted
                Toasts.makeCenteredToast("评论成功", activity).show();
                // Reloads the whole feed so the new comment comes from the server, rebuilding both
                // adapters.
                loadFeed(feedId);
                break;
            case 10037: // comment deleted
                Toasts.makeCenteredToast("删除成功", activity).show();
                // Removes the entry at the index captured when the delete dialog was opened.
                commentList.remove(selectedCommentIndex);
                commentAdapter.notifyDataSetChanged();

                break;
            case 10056: // feed collected

                this.data.put("isFavorite", "1");

                // Tells local receivers the collect state of feedId has changed, with isCollect as
                // the new value.
                Intent intent = new Intent();
                intent.setAction("ACTION_BROADCAST_UPDATE_COLLECT_FEED");
                intent.putExtra("feedId", feedId);
                intent.putExtra("isCollect", true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                break;
            case 10057: // feed collection cancelled

                this.data.put("isFavorite", "0");

                intent = new Intent();
                intent.setAction("ACTION_BROADCAST_UPDATE_COLLECT_FEED");
                intent.putExtra("feedId", feedId);
                intent.putExtra("isCollect", false);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                break;
            case 10058: // feed deleted
                // 广播 删除分享
                intent = new Intent();
                // Receivers are told before the screen closes, and the exit uses a slide-out
                // animation.
                intent.setAction("ACTION_BROADCAST_DELETE_FEED");
                intent.putExtra("feedId", feedId);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);


                Toasts.makeCenteredToast("删除成功", activity).show();

                activity.finish();
                activity.overridePendingTransition(R.anim.slide_x_move, R.anim.slide_right_out);

                break;

        }

    }

    @Override
    public void onFailure(int requestCode, Integer errorCode, String errorMsg) {
        // Every failure ends the loading state first, whatever the request.
        detailBar.dismissLoading();
        switch (requestCode) {
            // toggleSupport already changed the icon, so a failure puts the icon and the stored
            // flag back to their previous state.
            case 10028:
                detailBar.setSupported(false);

                data.put("isSupport", "0");

                break;
            case 10029:
                detailBar.setSupported(true);

                data.put("isSupport", "1");

                break;
            case 10056:
                detailBar.setCollected(false);
                data.put("isFavorite", "0");
                break;
            case 10057:
                detailBar.setCollected(true);
                data.put("isFavorite", "1");
                break;
            case 10031:
                // Only error code 2009 shows the error view; other failures of the detail load
                // just end loading.
                if (errorCode == 2009) {
                    detailBar.showError();
                }
                break;
        }

    }

    @Override
    public void onError(int requestCode, Throwable tr) {
        // Same rollback as onFailure for network-level errors; the detail load has no case here,
        // so it only ends loading.
        detailBar.dismissLoading();
        switch (requestCode) {
            case 10028:
                detailBar.setSupported(false);

                data.put("isSupport", "0");
                break;
            case 10029:
                detailBar.setSupported(true);

                data.put("isSupport", "1");

                break;
            case 10056:
                detailBar.setCollected(false);
                data.put("isCollect", "0");
                break;
            case 10057:
                detailBar.setCollected(true);
                data.put("isCollect", "1");
                break;
        }

    }

    @Override
    public void onListLoaded(int requestCode, List result) {

    }

    /**
     * position indexes supportList, so the tapped avatar opens that supporter's profile.
     */
    @Override
    public void onItemClick(View v, int position) {
        // 跳到员工详情
        openEmployeeDetail(supportList.get(position).getEmployeeId());
    }

    /**
     * Stores feedId first so later requests and broadcasts refer to this feed.
     */
    public void loadFeed(String feedId) {
        this.feedId = feedId;
        sendRequest(RetrofitFactory.createService(IndexApi.class).getFeedDetail(feedId), 10031);
    }


    /**
     * An empty string is ignored silently, while whitespace-only text shows a toast; otherwise the
     * input is hidden right after sending, before the server replies.
     */
    public void submitComment(String feedId, String commentContent) {
        if (commentContent.length() != 0) {
            if (commentContent.trim().length() != 0) {
                sendRequest(RetrofitFactory.createService(IndexApi.class).commentFeed(feedId, replyCommentId, commentContent), 10032);

                detailBar.showCommentInput(false, false, "");
            } else {
                Toasts.makeCenteredToast("请输入合法评论", activity).show();
            }

        }
    }

    /**
     * Pulses icon 1 (toggleSupport uses 0). Only a stored "1" counts as collected; a missing key
     * or any other value sends the collect request. The icon changes at once, but data is only
     * updated on success.
     */
    public void toggleFavorite() {
        detailBar.pulseIcon(1);

        if(data.get("isFavorite") != null && DeviceInfo.equalsNullSafe(data.get("isFavorite").toString(), "1")) {
            detailBar.setCollected(false);
            // 取消收藏
            sendRequest(RetrofitFactory.createService(StudyApi.class).unFavoriteStudy(feedId), 10057);
        } else {
            detailBar.setCollected(true);

            // 收藏
            sendRequest(RetrofitFactory.createService(StudyApi.class).favoriteStudy(feedId), 10056);
        }
    }
    @Override
    public void onItemChildClick(View view, int position) {
        // The screen position is read before branching; only the reply branch uses it.
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Tapping the name or avatar opens that commenter's profile.
        if (view.getId() == R.id.tv_name || view.getId() == R.id.riv_head) {
            openEmployeeDetail(commentList.get(position).getEmployeeId());
        } else if (view.getId() == R.id.rl_comment || view.getId() == R.id.tv_content) {
            // Re-reads the user's id from the preferences instead of using prefs.
            String myEmployeeId = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE).getString("employeeId", "");

            if (DeviceInfo.equalsNullSafe(commentList.get(position).getEmployeeId(), myEmployeeId)) {
                // 删除

                selectedCommentIndex = position;
                detailBar.showConfirm("提醒", "确认删除这条评论吗？", this);

            } else {
                // 回复评论
                replyCommentId = commentList.get(position).getCommentId();
                detailBar.showCommentInput(true, true, "回复" + commentList.get(position).getName());
                // Offset is the view's top plus its height plus 4dp; for example y=800,
                // height=120, with 4dp being 12px at density 3, gives 932.
                detailBar.setKeyboardTopOffset(location[1] + view.getHeight() + DensityUtil.dpToPx(activity, 4));

            }
        }
    }

    /**
     * Ignores which, so any dialog button wired to this listener deletes the comment at
     * selectedCommentIndex.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        deleteComment(commentList.get(selectedCommentIndex).getCommentId());
    }

    private void deleteComment(String commentId) {

        // A null or empty id shows a toast instead of sending a request.
        if (!DeviceInfo.isEmptyOrNull(commentId)) {
            sendRequest(RetrofitFactory.createService(IndexApi.class).deleteFeedComment(commentId), 10037);
        } else {
            Toasts.makeCenteredToast("数据异常，请刷新后重试", activity).show();

        }
    }


    /**
     * 赞
     */
    public void toggleSupport(String feedId) {
        // Also stores feedId, so this can be called with the id before loadFeed sets it.
        this.feedId = feedId;
        detailBar.pulseIcon(0);

        if(data.get("isSupport") != null && DeviceInfo.equalsNullSafe(data.get("isSupport").toString(), "1")) {
            sendRequest(RetrofitFactory.createService(IndexApi.class).unSupportFeed(feedId), 10029);
            detailBar.setSupported(false);
        } else {
            sendRequest(RetrofitFactory.createService(IndexApi.class).supportFeed(feedId), 10028);
            detailBar.setSupported(true);
        }
    }

    private void openEmployeeDetail(String employeeId) {
        Intent intent = new Intent(activity, EmployeeDetailActivity.class);
        intent.putExtra("employeeId", employeeId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    /**
     * The dialog cannot be dismissed by tapping outside; only the positive button sends the
     * delete, and success is handled under 10058.
     */
    public void showDeleteFeedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("确定要删除这个分享吗");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendRequest(RetrofitFactory.createService(StudyApi.class).deleteStudy(feedId), 10058);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();
    }

    public void setReplyCommentId(String replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public FeedDetailBar getDetailBar() {
        return detailBar;
    }

    public String getTargetUrl() {
        // Returns an empty string when the key is absent; requires data to be loaded.
        return data.get("targetUrl") != null ? data.get("targetUrl").toString() : "";
    }

    public void markFeedAsRead() {
        // Code 10036 has no case in this presenter's onSuccess, so a success here does nothing.
        sendRequest(RetrofitFactory.createService(IndexApi.class).readFeedCallback(feedId), 10036);
    }


    public String getFeedType() {
        return data.get("type") != null ? data.get("type").toString() : "";
    }
}
