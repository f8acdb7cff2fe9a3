/*
 * Shows a paged, pull-to-refresh list of ShareModel items that are either the user's own shares or
 * their favorites, chosen by the int "type" argument. onCreateView registers two local broadcast
 * receivers, builds the views and requests page 1. loadPage sends each request to fetchShares or
 * fetchCollects, and both feed updateList on success and pageFailed on every failure path. The
 * page field is the shared cursor: refresh sets it to 1, load-more raises it and a failure lowers
 * it. Taps open detail or reader screens, and long presses confirm a delete or unfavorite that
 * removes the row by its position.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.ShareAdapter;
import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.FeedDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.ReadShareActivity;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.IndexApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.StudyApi;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.bean.ApiResultList;
import com.client.xrxs.com.xrxsapp.bean.ShareModel;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.AppUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ShareAdapter.ShareItemClickListener, so the adapter built in updateList reports taps
 * and long presses back here with a row position that indexes into shareList.
 */
public class MyShareFragment extends BaseViewPagerFragment implements ShareAdapter.ShareItemClickListener {

    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * One list instance, created in onCreateView, backs every ShareAdapter built here, so every
     * removal or append on it is what the adapter shows after a notify.
     */
    private List<ShareModel> shareList;

    /**
     * One-based page cursor read by loadPage at request time, not captured when a load is
     * triggered.
     */
    private int page = 1;
    /**
     * Also the "more pages" threshold: a page that returns exactly this many items keeps load-more
     * on, and a shorter page turns it off.
     */
    private int pageSize = 10;
    private int type;//0:我的分享 1：我的收藏

    private ImageView noDataImage;
    private TextView emptyText;
    /**
     * Supplies the initial load-more setting; refresh sets it back to true.
     */
    private boolean loadMoreEnabled = true;

    private DeleteFeedReceiver deleteReceiver;
    private UpdateCollectFeedReceiver updateCollectReceiver;

    /**
     * Removes the first row whose feed id equals the broadcast's "feedId" extra. It does nothing
     * when the list is empty or the id has no text. Example: rows [A, B, C] and id B remove index
     * 1, notify, then stop.
     */
    public class DeleteFeedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String feedId = intent.getStringExtra("feedId");
            if (shareList != null && shareList.size() > 0 && DeviceInfo.hasText(feedId)) {
                for (int i = 0; i < shareList.size(); i++) {
                    if (DeviceInfo.equalsNullSafe(shareList.get(i).getFeedId(), feedId)) {
                        shareList.remove(i);
                        recyclerView.notifyData();
                        // Returning right after the removal keeps the loop from running on over
                        // indices that have just shifted.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only in favorites mode (type 1) does this reload from page 1 with the spinner showing,
     * because the favorites set has changed; share mode ignores the broadcast.
     */
    public class UpdateCollectFeedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String feedId = intent.getStringExtra("feedId");
            if (type == 1 && DeviceInfo.hasText(feedId)) {
                // Going back to page 1 makes updateList replace the list instead of appending to
                // it.
                page = 1;
                refreshLayout.setRefreshing(true);
                fetchCollects(page, pageSize);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both receivers are registered with the local broadcast manager here and unregistered in
        // onDestroy.
        deleteReceiver = new DeleteFeedReceiver();
        IntentFilter deleteFeedFilter = new IntentFilter();
        deleteFeedFilter.addAction("ACTION_BROADCAST_DELETE_FEED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, deleteFeedFilter);
        updateCollectReceiver = new UpdateCollectFeedReceiver();
        IntentFilter updateCollectFilter = new IntentFilter();
        updateCollectFilter.addAction("ACTION_BROADCAST_UPDATE_COLLECT_FEED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateCollectReceiver, updateCollectFilter);
        // getArguments() must not be null here. A missing "type" key gives getInt's default 0,
        // which selects share mode.
        type = getArguments().getInt("type");
        // rootView is not declared in this class, so it comes from BaseViewPagerFragment.
        rootView = inflater.inflate(R.layout.layout_recyclerview, null);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.green_main);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.recyclerView);
        noDataImage = (ImageView) rootView.findViewById(R.id.iv_no_data);
        emptyText = (TextView) rootView.findViewById(R.id.tv_no_data_remind);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLoadMoreEnable(loadMoreEnabled);
        recyclerView.setFooterResource(R.layout.item_footer);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number advances before the request, and the request reads it from the
                // field; a failed request takes it back.
                page++;
                loadPage(type);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets the cursor and turns load-more back on, because updateList may
                // have switched it off after a short page.
                page = 1;
                loadMoreEnabled = true;
                recyclerView.setLoadMoreEnable(true);
                refreshLayout.setRefreshing(true);
                loadPage(type);
            }
        });
        // The loading dialog is dismissed by updateList or by any failure path of the fetch
        // methods.
        showDialog("加载中...");
        // The list has to exist before the first loadPage, because updateList writes into it.
        shareList = new ArrayList<>();
        loadPage(type);
        return rootView;
    }

    /**
     * Type 0 loads shares, and any other value loads favorites. Both use the current page field.
     */
    private void loadPage(int type) {
        if (type == 0) {
            fetchShares(page, pageSize);
        } else {
            fetchCollects(page, pageSize);
        }
    }

    /**
     * The parameters shadow the fields and hold their values at call time. A result code of 0 goes
     * to updateList. A non-zero code shows the server message. A handling exception, onError, a
     * failure to subscribe and no network each show a toast, stop the spinner and call pageFailed.
     * Example: if a load-more for page 3 fails, page drops back to 2.
     */
    private void fetchShares(int page, int pageSize) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            try {
                // The callback's onNext casts each emitted item to ApiResultList before handling
                // it.
                ApiResponseHandler.subscribeListWithLogin(RetrofitFactory.createService(StudyApi.class).getShareList(page, pageSize),
                        getActivity(), new ApiCallback() {
                            public void handleResult(ApiResultList apiResultList) {
                                dismissDialog();
                                // This try also covers updateList, so a failure while converting
                                // or binding the page is reported like a network error.
                                try {
                                    if (apiResultList.getCode() != 0) {
                                        Toasts.makeCenteredToast(apiResultList.getMessage(), getActivity()).show();
                                        refreshLayout.setRefreshing(false);
                                        pageFailed();
                                    } else {
                                        updateList(apiResultList.getData());
                                    }
                                } catch (Exception e) {
                                    com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                                    Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                                    refreshLayout.setRefreshing(false);
                                    pageFailed();
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((ApiResultList) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The base handling runs first, then this screen's own cleanup and
                                // cursor rollback.
                                super.onError(e);
                                dismissDialog();
                                refreshLayout.setRefreshing(false);
                                pageFailed();
                            }
                        });
            } catch (Exception e) {
                com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                refreshLayout.setRefreshing(false);
                dismissDialog();
                pageFailed();
            }
        } else {
            dismissDialog();
            Toasts.makeCenteredToast("无网络连接", getActivity()).show();
            refreshLayout.setRefreshing(false);
            pageFailed();
        }
    }

    /**
     * Same flow as fetchShares but against getFavoriteList; a change to one needs the same change
     * in the other.
     */
    private void fetchCollects(int page, int pageSize) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            try {
                ApiResponseHandler.subscribeListWithLogin(RetrofitFactory.createService(StudyApi.class).getFavoriteList(page, pageSize),
                        getActivity(), new ApiCallback() {
                            public void handleResult(ApiResultList apiResultList) {
                                dismissDialog();
                                try {
                                    if (apiResultList.getCode() != 0) {
                                        Toasts.makeCenteredToast(apiResultList.getMessage(), getActivity()).show();
                                        refreshLayout.setRefreshing(false);
                                        pageFailed();
                                    } else {
                                        updateList(apiResultList.getData());
                                    }
                                } catch (Exception e) {
                                    com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                                    Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                                    refreshLayout.setRefreshing(false);
                                    pageFailed();
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((ApiResultList) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                dismissDialog();
                                refreshLayout.setRefreshing(false);
                                pageFailed();
                            }
                        });
            } catch (Exception e) {
                com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                refreshLayout.setRefreshing(false);
                dismissDialog();
                pageFailed();
            }
        } else {
            dismissDialog();
            Toasts.makeCenteredToast("无网络连接", getActivity()).show();
            refreshLayout.setRefreshing(false);
            pageFailed();
        }
    }

    /**
     * Converts the raw list data to ShareModel items with JsonUtils, then merges it by page as the
     * comment below describes. Example: if page 2 returns 10 items they are appended and load-more
     * stays on; if it returns 4 they are appended and load-more turns off.
     */
    private void updateList(List data) {
        List<ShareModel> tempList = JsonUtils.convertList(data, ShareModel.class);
        // The first page replaces the contents in place and attaches a fresh adapter over the same
        // shareList instance. Later pages append and only notify. An empty first page empties the
        // list shown so far.
        if (page == 1) {
            if (tempList.size() != 0) {
                shareList.clear();
                shareList.addAll(tempList);
                ShareAdapter adapter = new ShareAdapter(getActivity(), type, shareList, this);
                recyclerView.setAdapter(adapter);
            } else {
                shareList.clear();
                recyclerView.notifyData();
            }
        } else {
            shareList.addAll(tempList);
            recyclerView.notifyData();
        }
        // The empty state is worked out after the merge, so it reflects the whole list and not
        // just this page.
        showEmptyState(shareList.size() == 0);
        // A first page that is empty also turns load-more off, since 0 is not equal to pageSize.
        recyclerView.setLoadMoreEnable(tempList.size() == pageSize);
        refreshLayout.setRefreshing(false);
        dismissDialog();
    }

    /** A page that did not arrive is asked for again by the next load-more. */
    private void pageFailed() {
        if (page > 1) {
            page--;
        }
    }

    /**
     * Shows or hides the placeholder image and text together. When shown, the image and message
     * are picked by type in the same way as loadPage.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            noDataImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            if (type == 0) {
                noDataImage.setImageResource(R.mipmap.share_study_nodata);
                emptyText.setText("您还没有分享文章哦~");
            } else {
                noDataImage.setImageResource(R.mipmap.share_collect_nodata);
                emptyText.setText("您还没有收藏文章哦~");
            }
        } else {
            noDataImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean currentUser) {
        if (currentUser) {
            switch (view.getId()) {
                case R.id.ll_main:
                    openActivity(FeedDetailActivity.class, "feedId", shareList.get(position).getFeedId());
                    break;
                case R.id.riv_head:
                    openActivity(EmployeeDetailActivity.class, "employeeId", shareList.get(position).getEmployeeId());
                    break;
                case R.id.ll_h5:
                    try {
                        // The read report is sent and the reader opens without waiting for it. The
                        // callback only dismisses the dialog, and a failure to start the request
                        // is logged but not shown.
                        ApiResponseHandler.subscribeListWithLogin(RetrofitFactory.createService(IndexApi.class)
                                .readFeedCallback(shareList.get(position).getFeedId()), getActivity(), new ApiCallback() {
                            public void handleResult(ApiResultList apiResultList) {
                                dismissDialog();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((ApiResultList) o);
                            }
                        });
                    } catch (Exception e) {
                        com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                    }
                    // This runs whether or not the read report started.
                    openActivityWithUrl(ReadShareActivity.class, shareList.get(position).getFeedId(),
                            shareList.get(position).getUrl());
                    break;
            }
        } else {
            // Same read report and reader launch as the H5 case above, used for every click when
            // currentUser is false.
            try {
                ApiResponseHandler.subscribeListWithLogin(RetrofitFactory.createService(IndexApi.class)
                        .readFeedCallback(shareList.get(position).getFeedId()), getActivity(), new ApiCallback() {
                    public void handleResult(ApiResultList apiResultList) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((ApiResultList) o);
                    }
                });
            } catch (Exception e) {
                com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
            }
            openActivityWithUrl(ReadShareActivity.class, shareList.get(position).getFeedId(),
                    shareList.get(position).getUrl());
        }
    }

    @Override
    public void onItemLongClick(View view, int position, boolean isDelete) {
        // isDelete chooses between deleting a share and removing a favorite.
        showConfirmDialog(isDelete, position);
    }

    /**
     * The dialog can't be dismissed with back or an outside tap; "cancel" just closes it. The row
     * is looked up by position only when the user confirms.
     */
    private void showConfirmDialog(final boolean isDelete, final int position) {
        String message = isDelete ? "确定要删除这个分享吗？" : "确定要取消这个收藏吗？";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isDelete) {
                    // Reads the feed id at the remembered position in shareList at confirm time.
                    deleteFeed(shareList.get(position).getFeedId(), position);
                } else {
                    cancelCollect(shareList.get(position).getFeedId(), position);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * On result code 0, this removes the row at the captured position and then broadcasts the feed
     * id. A non-zero code shows the server message and leaves the list as it is.
     */
    private void deleteFeed(final String feedId, final int position) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            try {
                ApiResponseHandler.subscribeWithLogin(RetrofitFactory.createService(StudyApi.class).deleteStudy(feedId)
                        , getActivity(), new ApiCallback() {
                            public void handleResult(ApiResult apiResult) {
                                dismissDialog();
                                try {
                                    if (apiResult.getCode() != 0) {
                                        Toasts.makeCenteredToast("删除失败，" + apiResult.getMessage(), getActivity()).show();
                                    } else {
                                        Toasts.makeCenteredToast("删除成功", getActivity()).show();
                                        shareList.remove(position);
                                        recyclerView.notifyData();
                                        // The broadcast goes out only after the server confirms
                                        // the delete. This fragment's own DeleteFeedReceiver gets
                                        // it too, but the row is already gone, so it only removes
                                        // another row with the same feed id if there is one.
                                        Intent intent = new Intent();
                                        intent.setAction("ACTION_BROADCAST_DELETE_FEED");
                                        intent.putExtra("feedId", feedId);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    }
                                } catch (Exception e) {
                                    com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                                    Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((ApiResult) o);
                            }
                        });
            } catch (Exception e) {
                com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
            }
        } else {
            Toasts.makeCenteredToast("无网络连接", getActivity()).show();
        }
    }

    /**
     * Works like deleteFeed against unFavoriteStudy, but only removes the row here and sends no
     * broadcast.
     */
    private void cancelCollect(String feedId, final int position) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            try {
                ApiResponseHandler.subscribeWithLogin(RetrofitFactory.createService(StudyApi.class)
                                .unFavoriteStudy(feedId)
                        , getActivity(), new ApiCallback() {
                            public void handleResult(ApiResult apiResult) {
                                dismissDialog();
                                try {
                                    if (apiResult.getCode() != 0) {
                                        Toasts.makeCenteredToast("取消收藏失败，" + apiResult.getMessage(), getActivity()).show();
                                    } else {
                                        Toasts.makeCenteredToast("取消收藏成功", getActivity()).show();
                                        shareList.remove(position);
                                        recyclerView.notifyData();
                                    }
                                } catch (Exception e) {
                                    com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                                    Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((ApiResult) o);
                            }
                        });
            } catch (Exception e) {
                com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
            }
        } else {
            Toasts.makeCenteredToast("无网络连接", getActivity()).show();
        }
    }

    /**
     * Starts the given activity with one string extra under the given key and applies the shared
     * slide transition.
     */
    private void openActivity(Class activity, String key, String value) {
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra(key, value);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    /**
     * Passes the feed id and URL under the fixed keys "feedId" and "url", which are the keys the
     * reader launch above relies on.
     */
    private void openActivityWithUrl(Class activity, String feedId, String url) {
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra("feedId", feedId);
        intent.putExtra("url", url);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers registered in onCreateView before the base class teardown.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateCollectReceiver);
        super.onDestroy();
    }
}
