/*
 * Shows a paged list of tasks of one kind, pending or published, chosen by taskType "0" or "1"
 * inside a view pager. onCreateView wires the views, registers a local broadcast receiver and
 * starts the first load. Pull-to-refresh, the receiver and load-more all go through loadTasks,
 * which hands a successful page to handleTaskResult. pageNum, hasMore and taskList are shared by
 * these paths: page 1 replaces the list, later pages append, and a page shorter than pageSize
 * turns load-more off. A long click on a published task asks for confirmation, then cancelTask
 * recalls it on the server and removes its row.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.annotation.SuppressLint;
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
import com.client.xrxs.com.xrxsapp.activity.TaskDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.TaskAdapter;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.bean.TaskModel;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.TaskApi;
import com.client.xrxs.com.xrxsapp.util.AppUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * taskType is set by the one-argument constructor and kept in the arguments, so a fragment the
 * system recreates with the empty constructor reads it back in onCreateView.
 */
@SuppressLint("ValidFragment")
public class MyTaskFragment extends BaseViewPagerFragment implements TaskAdapter.TaskClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    private LoadMoreRecyclerView recyclerView;

    private String taskType; // 任务类型，0：待处理任务；1：已发布任务

    private ImageView noDataImage;

    private TextView noDataText;

    /**
     * 任务列表
     */
    private List<TaskModel> taskList;

    /**
     * Current page, starting at 1. onLoadMore raises it before the request, pageFailed lowers it
     * after a failure, and refresh or the receiver set it back to 1.
     */
    private int pageNum = 1;

    /**
     * Sent with every request. A reply holding exactly this many items is taken to mean another
     * page may exist.
     */
    private int pageSize = 10;

    /**
     * Whether load-more is enabled. handleTaskResult sets it from the size of the last page, and
     * pull-to-refresh sets it back to true.
     */
    private boolean hasMore = true;

    /**
     * Kept in a field so the same instance registered in onCreateView can be unregistered in
     * onDestroy.
     */
    private RefreshMyTaskReceiver refreshReceiver;

    public MyTaskFragment() {
    }

    public MyTaskFragment(String taskType) {
        this.taskType = taskType;
        Bundle args = new Bundle();
        args.putString("taskType", taskType);
        setArguments(args);
    }

    /**
     * Requests one page, and handleTaskResult processes a successful reply. Every error path
     * dismisses the loading dialog and stops the swipe spinner, so the list is not left looking
     * busy, and takes back a load-more's page number.
     */
    private void loadTasks(Integer pageNum, Integer pageSize) {
        // Without a network no request is made. This branch still dismisses the dialog, stops the
        // spinner and takes back the page number, like a failed request.
        if (AppUtils.isNetworkConnected(getActivity())) {
            try {
                // Handles two kinds of failure: a reply whose code is not 0, and an exception
                // thrown while handling a good reply. Both get a toast and the same cleanup.
                final ApiCallback<ApiResult> subscriber = new ApiCallback<ApiResult>() {
                    @Override
                    public void onNext(ApiResult apiResult) {
                        dismissDialog();
                        try {
                            if (apiResult.getCode() != 0) {
                                Toasts.makeCenteredToast(apiResult.getMessage(), getActivity()).show();
                                swipeRefreshLayout.setRefreshing(false);
                                pageFailed();
                            } else {
                                // handleTaskResult stops the spinner and dismisses the dialog
                                // itself on every path.
                                handleTaskResult(apiResult.getData());
                            }
                        } catch (Exception e) {
                            com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                            Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                            swipeRefreshLayout.setRefreshing(false);
                            pageFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base callback's own error handling runs first, then the cleanup
                        // shared with a failed reply.
                        super.onError(e);
                        dismissDialog();
                        swipeRefreshLayout.setRefreshing(false);
                        pageFailed();
                    }
                };
                // The page number and size passed in are the fields at every call site, so the
                // request always asks for the page the fields describe.
                ApiResponseHandler.subscribeWithLogin(RetrofitFactory.createService(TaskApi.class).getTaskList(taskType, pageNum, pageSize), getActivity(), subscriber);
            } catch (Exception e) {
                // An exception while building or subscribing the request is handled like a failed
                // load, including taking back the page number.
                com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                swipeRefreshLayout.setRefreshing(false);
                dismissDialog();
                pageFailed();
            }
        } else {
            dismissDialog();
            Toasts.makeCenteredToast("无网络连接", getActivity()).show();
            swipeRefreshLayout.setRefreshing(false);
            pageFailed();
        }
    }

    /** A page that did not arrive is asked for again by the next load-more. */
    private void pageFailed() {
        if (pageNum > 1) {
            pageNum--;
        }
    }

    private void handleTaskResult(Map<String, Object> data) {
        // A reply with no "list" entry shows the empty view and leaves taskList, hasMore and the
        // load-more state as they were.
        if (data.get("list") != null) {
            // The parsed maps of the reply are converted into TaskModel objects before they are
            // shown.
            List<TaskModel> resultList = JsonUtils.convertLinkedMapList((ArrayList) data.get("list"), TaskModel.class);
            // An empty first page shows the empty view and empties the list shown so far.
            if (taskList == null || pageNum == 1) {
                showEmptyView(resultList.size() == 0);
                // A non-empty first page gets a fresh list and a fresh adapter, so rows from
                // earlier pages are dropped rather than merged.
                if (resultList.size() != 0) {
                    taskList = new ArrayList<>();
                    taskList.addAll(resultList);
                    TaskAdapter adapter = new TaskAdapter(getActivity(), taskList, taskType, this);
                    recyclerView.setAdapter(adapter);
                } else if (taskList != null) {
                    taskList.clear();
                    recyclerView.notifyData();
                }
            } else {
                // Later pages append to the list the current adapter already holds. The empty view
                // is hidden because earlier pages left rows on screen.
                taskList.addAll(resultList);
                recyclerView.notifyData();
                showEmptyView(false);
            }
            // Example: with pageSize 10, a page of 10 keeps load-more on and a page of 7 turns it
            // off. A full last page leaves it on; the next request then returns 0 items, appends
            // nothing and turns it off.
            hasMore = resultList.size() == pageSize ;
            recyclerView.setLoadMoreEnable(hasMore);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            showEmptyView(true);
            swipeRefreshLayout.setRefreshing(false);
        }
        dismissDialog();
    }

    /**
     * Recalls the task at position on the server. On code 0 it removes that row from taskList and
     * refreshes the view; any other code only shows the server's message. The same position is
     * used to read the task id and to remove the row.
     */
    private void cancelTask(final int position) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            try {
                ApiCallback<ApiResult> subscriber = new ApiCallback<ApiResult>() {
                    @Override
                    public void onNext(ApiResult apiResult) {
                        try {
                            dismissDialog();
                            if (apiResult.getCode() == 0) {
                                Toasts.makeCenteredToast("撤销成功", getActivity()).show();
                                taskList.remove(position);
                                recyclerView.notifyData();
                            } else {
                                Toasts.makeCenteredToast(apiResult.getMessage(), getActivity()).show();
                            }
                        } catch (Exception e) {
                            dismissDialog();
                            com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                            Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                        }
                    }
                };
                // The task id is looked up in taskList when the request is built, before any reply
                // arrives.
                ApiResponseHandler.subscribeWithLogin(RetrofitFactory.createService(TaskApi.class).recallTask(taskList.get(position).getTaskId()), getActivity(), subscriber);
            } catch (Exception e) {
                com.a.a.c("调用出错", e.getMessage() == null ? "" : e.getMessage());
                Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                dismissDialog();
            }
        } else {
            // Without a network nothing is sent and the list stays as it is.
            dismissDialog();
            Toasts.makeCenteredToast("无网络连接", getActivity()).show();
        }
    }

    /**
     * 确认是否要撤销任务
     */
    private void confirmCancel(final int position) {
        // Only the positive button starts the recall. The negative button has no listener and only
        // closes the dialog. setCancelable(false) stops the back key and outside taps from
        // dismissing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确定要撤销这个任务吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelTask(position);
            }
        });

        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 是否显示无数据图片以及文字提示
     */
    private void showEmptyView(boolean show) {
        if (show) {
            noDataImage.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.VISIBLE);
            // The text depends on taskType: "0" gets the pending-task message and any other value
            // gets the published-task message.
            if (DeviceInfo.equalsNullSafe(taskType, "0")) {
                noDataText.setText("您近期没有待办任务哦~");
            } else {
                noDataText.setText("您近期没有发布任务哦~");
            }
        } else {
            noDataImage.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //注册通知广播，通知待办任务和发布任务刷新列表
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BROADCAST_UPDATE_MY_TASK");
        refreshReceiver = new RefreshMyTaskReceiver();
        // Local broadcasts reach only senders in this process. This pairs with the unregister in
        // onDestroy().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
        taskType = getArguments().getString("taskType");
        rootView = inflater.inflate(R.layout.layout_recyclerview, null);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.green_main);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.recyclerView);
        noDataImage = (ImageView) rootView.findViewById(R.id.iv_no_data);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data_remind);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        // A new fragment starts with hasMore true, so load-more is enabled before the first page
        // arrives.
        recyclerView.setLoadMoreEnable(hasMore);
        recyclerView.setFooterResource(R.layout.item_footer);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advanced before the request, so handleTaskResult sees the new page number and
                // appends; a failed request takes it back.
                pageNum++;
                loadTasks(pageNum, pageSize);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1 with load-more on, so handleTaskResult
                // replaces the list instead of appending.
                pageNum = 1;
                hasMore = true;
                recyclerView.setLoadMoreEnable(true);
                swipeRefreshLayout.setRefreshing(true);
                loadTasks(pageNum, pageSize);
            }
        });

        // The first page is requested as soon as the view is built. The loading dialog shown here
        // is dismissed on every success and failure path of loadTasks.
        showDialog("加载中...");
        loadTasks(pageNum, pageSize);
        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the detail screen for this row's task id. The host activity starts it with request
        // code 9989, so the result goes to the activity's onActivityResult, not this fragment's.
        Intent intent = new Intent();
        intent.setClass(getActivity(), TaskDetailActivity.class);
        intent.putExtra("taskId", taskList.get(position).getTaskId());
        getActivity().startActivityForResult(intent, 9989);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Only published tasks (type "1") can be recalled by long click; other types ignore the
        // gesture.
        if (DeviceInfo.equalsNullSafe(taskType, "1")) {
            confirmCancel(position);
        }
    }

    @Override
    public void onDestroy() {
        //取消注册的广播事件
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * 刷新任务列表的广播接收器
     */
    public class RefreshMyTaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent with the update action reloads page 1 with the spinner showing and
            // pageSize set back to 10. Unlike pull-to-refresh, it leaves hasMore and the load-more
            // state as they were until the reply sets them.
            if (intent != null) {
                com.a.a.d("RefreshMyTaskReceiver==onReceive()");
                swipeRefreshLayout.setRefreshing(true);
                pageNum = 1;
                pageSize = 10;
                loadTasks(pageNum, pageSize);
            }
        }
    }
}
