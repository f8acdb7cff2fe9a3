/*
 * Fetches the user's message list, shows it in a MessageListView and sends each item tap to the
 * right detail screen. onInit builds the view, registers this presenter as the API callback and
 * requests the list under code 10030. onListLoaded converts the raw list, binds it to a
 * NewMessageAdapter and then reports every loaded id as read under code 10035. The messages list
 * is shared by the adapter, onItemClick and removeFeed, and it is set only once a non-empty list
 * has loaded.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.FeedDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.H5Activity;
import com.client.xrxs.com.xrxsapp.activity.NoticeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.TaskDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.NewMessageAdapter;
import com.client.xrxs.com.xrxsapp.api.IndexApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.bean.FeedMetaModel;
import com.client.xrxs.com.xrxsapp.bean.NewMessageModel;
import com.client.xrxs.com.xrxsapp.bean.NoticeMetaModel;
import com.client.xrxs.com.xrxsapp.bean.TaskMetaModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.MessageListView;

import java.util.List;

/**
 * get message and show.
 */
public class MessagePresenter extends BasePresenter implements
        NewMessageAdapter.OnMessageClickListener, ApiCallback {
    /** view bar. */
    private MessageListView viewBar;
    /** data. */
    private List<NewMessageModel> messages;
    /** adapter. */
    private NewMessageAdapter adapter;

    public MessagePresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onInit() {
        // The view must exist before the request starts, because the failure, error and list
        // callbacks dismiss its loading indicator.
        viewBar = new MessageListView(activity);
        // Registering this presenter sends the result of the request below back into onListLoaded,
        // onFailure or onError.
        setCallback(this);
        viewBar.showLoading("加载中...");
        sendListRequest(RetrofitFactory.createService(IndexApi.class)
                .getMessageList(), 10030);
    }

    /**
     * Single-object results are not read here, so the read report sent under 10035 has no
     * follow-up in this presenter.
     */
    @Override
    public void onSuccess(final int requestCode, final ArrayMap<String, Object> result) {
    }

    @Override
    public void onFailure(final int requestCode, final Integer code, final String msg){
        viewBar.dismissLoading();
    }

    @Override
    public void onError(final int requestCode, final Throwable error){
        viewBar.dismissLoading();
    }

    /**
     * Only 10030 is handled. A null or empty list just dismisses the loading indicator and leaves
     * messages, adapter and the list view unset.
     */
    @Override
    public void onListLoaded(final int requestCode, final List list) {
        switch (requestCode) {
            case 10030:
                viewBar.dismissLoading();
                if (list != null && list.size() > 0) {
                    // The adapter keeps this same list, so removals made later in removeFeed show
                    // up after notifyDataSetChanged.
                    messages = JsonUtils.convertList(list, NewMessageModel.class);
                    adapter = new NewMessageAdapter(messages);
                    viewBar.setListAdapter(adapter, this);
                    // Builds a comma-separated id list, e.g. ids 5, 7 and 9 give "5,7,9"; the
                    // comma is left out while the builder is still empty.
                    StringBuilder ids = new StringBuilder();
                    int l = messages.size();
                    for (int i = 0; i < l; i++) {
                        if (DeviceInfo.isEmptyOrNull(ids.toString())) {
                            ids.append(messages.get(i).getId());
                        } else {
                            ids.append("," + messages.get(i).getId());
                        }
                    }
                    // Marks every shown message as read in one call, right after the list is
                    // displayed.
                    sendRequest(RetrofitFactory.createService(IndexApi.class)
                            .readMessageCallback(ids.toString()), 10035);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the message type parsed as an int. Type 0 covers notices, tasks and web links,
     * told apart by detailType, and type 1 is a feed item; other types do nothing. position
     * indexes the messages list bound to the adapter.
     */
    @Override
    public void onItemClick(final View view, final int position) {
        switch (Integer.parseInt(messages.get(position).getType())) {
            case 0:
                if (DeviceInfo.equalsNullSafe(messages.get(position)
                        .getDetailType(), "3")) {
                    // The meta field is a JSON string. A null parse result means it could not be
                    // read as a notice, so a "data error, please refresh" toast is shown instead
                    // of opening the screen.
                    NoticeMetaModel entity = JsonUtils.fromJson(
                            messages.get(position).getMeta(),
                            NoticeMetaModel.class);
                    if (entity != null) {
                        startDetailActivity(NoticeDetailActivity
                                .class, "noticeId", entity.getNoticeId());
                    } else {
                        Toasts.makeCenteredToast("数据异常，请刷新重试"
                                , activity).show();
                    }
                } else if (DeviceInfo.equalsNullSafe(messages.get(position)
                        .getDetailType(), "11")) { // task
                    TaskMetaModel meta = JsonUtils.fromJson(
                            messages.get(position).getMeta(),
                            TaskMetaModel.class);
                    if (meta != null) {
                        // A task status of "2" is shown as withdrawn and the detail screen is not
                        // opened.
                        if (DeviceInfo.equalsNullSafe(meta.getStatus(), "2")) {
                            Toasts.makeCenteredToast("该任务已被撤回", activity)
                                    .show();
                        } else {
                            startDetailActivity(TaskDetailActivity.class,
                                    "taskId", meta.getTaskId());
                        }
                    } else {
                        Toasts.makeCenteredToast("数据异常，请刷新重试", activity)
                                .show();
                    }
                } else {
                    // Any other detailType opens the message URL in the in-app web page with
                    // signed query parameters appended. "&" is used when the URL already has a
                    // query and "?" otherwise, so "page?a=1" becomes "page?a=1&" followed by the
                    // signed query.
                    String link = messages.get(position).getUrl();
                    String url = link.contains("?")
                            ? link + "&" + DeviceInfo.buildSignedQuery()
                            : link + "?" + DeviceInfo.buildSignedQuery();
                    openH5Page(url, messages.get(position).getTitle(), true);
                }
                break;
            case 1: // FEED info.
                // On a feed item, a tap on the avatar view opens the author's employee page only
                // when the meta holds an employee id; a tap anywhere else opens the feed detail.
                if (view.getId() == R.id.riv_head) { //click head
                    FeedMetaModel meta = JsonUtils.fromJson(messages.get(
                            position).getMeta(), FeedMetaModel.class);
                    if (meta != null && DeviceInfo.hasText(meta.getEmployeeId())) {
                        startDetailActivity(EmployeeDetailActivity.class,
                                "employeeId", meta.getEmployeeId());
                    }
                } else {
                    startDetailActivity(FeedDetailActivity.class, "feedId",
                            messages.get(position).getFeedId());
                }
                break;
            default:
                break;
        }
    }
    /**
     * start detail activity.
     *
     * @param cls target activity
     * @param key key
     * @param value value
     */
    private void startDetailActivity(final Class cls, final String key
            , final String value) {
        // Passes a single string extra under the given key, then plays the same slide-in
        // transition used for every screen opened from this list.
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in
                , R.anim.slide_x_move);
    }

    /**
     * open h5 page.
     *
     * @param url url
     * @param title title
     * @param shouldZoom zoom
     */
    private void openH5Page(final String url, final String title,
                                   final boolean shouldZoom) {
        // The web page gets its URL, title and zoom flag as extras under "url", "title" and
        // "isNeedZoom".
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNeedZoom", shouldZoom);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in
                , R.anim.slide_x_move);
    }

    /**
     * Drops every message whose feed id equals the given one and refreshes the list. It does
     * nothing before a non-empty list has loaded or when feedId has no text.
     */
    public void removeFeed(String feedId) {
        if (messages != null && messages.size() > 0
                && DeviceInfo.hasText(feedId)) {
            // Walks backwards so that removing index i does not shift the entries still to be
            // checked; a forward loop would skip the element after each removal.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (DeviceInfo.equalsNullSafe(messages.get(i).getFeedId()
                        , feedId)) {
                    messages.remove(i);
                }
            }
            // adapter is always set whenever messages is, since both are assigned together in
            // onListLoaded.
            adapter.notifyDataSetChanged();
        }
    }

    public MessageListView getViewBar() {
        return viewBar;
    }
}
