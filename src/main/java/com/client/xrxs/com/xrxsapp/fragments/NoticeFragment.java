/*
 * Shows a paged list of notices of one type. noticeType serves both as the request parameter and
 * as the key that picks this type's list out of the reply. onCreateView reads the arguments, wires
 * pull-to-refresh and load-more, and requests page 1. Every request goes through loadNotices, and
 * handleNotices replaces the list on page 1 and appends on later pages. Load-more stays on while
 * pageNum is below the server's totalPageNum. Each handled page also sends a package-scoped
 * "NOTICE_BROADCAST" whose isFirst extra follows readFlag, and a clicked notice is marked read
 * locally before its detail screen opens.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.NoticeDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.NoticeAdapter;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.bean.NoticeListItemModel;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.NoticeApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.widget.LoadMoreRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * noticeType and readFlag are set by the two-argument constructor and kept in the arguments, so a
 * fragment the system recreates with the empty constructor reads them back in onCreateView.
 */
@SuppressLint("ValidFragment")
public class NoticeFragment extends BaseViewPagerFragment implements NoticeAdapter.OnNoticeClickListener {
    /**
     * Sent as the type of the list request, and used to pick the list out of the reply's
     * noticeList map.
     */
    private String noticeType;

    /**
     * Passed to every new NoticeAdapter, and it sets the isFirst extra of the broadcast sent after
     * each page: 0 gives true, any other value gives false.
     */
    private int readFlag;

    private LoadMoreRecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private NoticeAdapter adapter;

    /**
     * Created once and never replaced. Page 1 clears and refills it, so every adapter built here
     * holds this same list.
     */
    private List<NoticeListItemModel> noticeList = new ArrayList<>();

    /**
     * Raised by onLoadMore, lowered by pageFailed after a failed page, and set back to 1 on
     * refresh.
     */
    private int pageNum = 1;

    private int pageSize = 10;

    private boolean hasMore = true;

    public NoticeFragment() {

    }

    public NoticeFragment(String noticeType, int readFlag) {
        this.noticeType = noticeType;
        this.readFlag = readFlag;
        Bundle args = new Bundle();
        args.putString("noticeType", noticeType);
        args.putInt("readFlag", readFlag);
        setArguments(args);
    }

    /**
     * Requests one page of notices of the given type. Server errors and exceptions in onNext show
     * a toast, and every failure path calls pageFailed. Unlike the task list, there is no network
     * check and no loading dialog.
     */
    private void loadNotices(final String type, Integer pageNum, Integer pageSize) {
        try {
            final ApiCallback<ApiResult> subscriber = new ApiCallback<ApiResult>() {
                @Override
                public void onNext(ApiResult apiResult) {
                    try {
                        if (apiResult.getCode() != 0) {
                            Toasts.makeCenteredToast(apiResult.getMessage(), getActivity()).show();
                            pageFailed();
                        } else {
                            handleNotices(apiResult.getData(), type);
                        }
                    } catch (Exception e) {
                        Toasts.makeCenteredToast("网络开小差了，请稍候重试", getActivity()).show();
                        pageFailed();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The base callback's own error handling runs first, then the page number is
                    // taken back.
                    super.onError(e);
                    pageFailed();
                }
            };
            ApiResponseHandler.subscribeWithLogin(RetrofitFactory.createService(NoticeApi.class).getNoticeList(type, pageNum, pageSize), getActivity(), subscriber);
        } catch (Exception e) {
            Log.e("调用出错", e.getMessage() == null ? "" : e.getMessage());
            pageFailed();
        }
    }

    /** A page that did not arrive is asked for again by the next load-more. */
    private void pageFailed() {
        if (pageNum > 1) {
            pageNum--;
        }
    }

    private void handleNotices(Map<String, Object> data, String listType) {
        // A reply whose noticeList is missing or is not a map is ignored: the list, the load-more
        // state and the broadcast all stay as they were.
        if (data.containsKey("noticeList") && data.get("noticeList") instanceof Map) {
            // A missing key or a value that is not an Integer throws here; the exception is caught
            // in onNext, which tells the user and takes back the page number.
            int totalPageNum = (int) data.get("totalPageNum");
            Map<String, Object> noticeListMap = (Map<String, Object>) data.get("noticeList");
            // Page 1, or a list that is still empty, is a full reload: the shared list is refilled
            // and a new adapter is set on it.
            if (noticeList.size() == 0 || pageNum == 1) {
                noticeList.clear();
                // This type's notices are the array stored under listType inside the noticeList
                // map.
                noticeList.addAll(JsonUtils.convertLinkedMapList((ArrayList) noticeListMap.get(listType), NoticeListItemModel.class));
                adapter = new NoticeAdapter(getActivity(), noticeList, readFlag);
                recyclerView.setAdapter(adapter);

            } else {
                noticeList.addAll(JsonUtils.convertLinkedMapList((ArrayList) noticeListMap.get(listType), NoticeListItemModel.class));
                recyclerView.notifyData();
            }
            // Example: with totalPageNum 3, pages 1 and 2 keep load-more on and page 3 turns it
            // off. A totalPageNum of 0 or 1 turns it off on page 1.
            if (pageNum < totalPageNum) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            recyclerView.setLoadMoreEnable(hasMore);
            // Set on every handled page, after a new adapter may have been made above, so a
            // replaced adapter also gets the listener.
            adapter.setOnNoticeClickListener(this);
            Intent intent = new Intent();
            intent.setAction("NOTICE_BROADCAST");
            // setPackage limits delivery to receivers in this app's package. No receiver
            // permission is passed to sendBroadcast below.
            intent.setPackage("com.client.xrxs.com.xrxsapp");
            if (readFlag == 0) {
                intent.putExtra("isFirst", true);
            } else {
                intent.putExtra("isFirst", false);
            }
            getActivity().sendBroadcast(intent, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        noticeType = getArguments().getString("noticeType");
        readFlag = getArguments().getInt("readFlag");
        rootView = inflater.inflate(R.layout.layout_recyclerview, null);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.green_main);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLoadMoreEnable(hasMore);
        recyclerView.setFooterResource(R.layout.item_footer);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNum++;
                loadNotices(noticeType, pageNum, pageSize);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                hasMore = true;
                recyclerView.setLoadMoreEnable(hasMore);
                swipeRefreshLayout.setRefreshing(true);
                loadNotices(noticeType, pageNum, pageSize);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The first page is requested as soon as the view exists, without a loading dialog.
        loadNotices(noticeType, pageNum, pageSize);
        return rootView;
    }


    @Override
    public void onItemClick(View view, int position, int countNum) {
        // Marked read locally; the row shows the change the next time onResume notifies the recycler
        // view.
        if (noticeList.get(position).getReadStatus().toString().equals("0")) {
            noticeList.get(position).setReadStatus("1");
        }

        // The id is turned into a String before it is sent as the "noticeId" extra.
        String noticeId = noticeList.get(position).getNoticeId().toString();
        Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
        intent.putExtra("noticeId", noticeId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }


    @Override
    public void onResume() {
        super.onResume();
        // No adapter exists until the first page has been handled, so the view is refreshed only
        // after that.
        if (adapter != null) {
            recyclerView.notifyData();
        }

        // Paired with the call in onPause, which uses the same "Notice" name.
        MobclickAgent.a("Notice");
    }

    @Override
    public void onPause() {
        MobclickAgent.b("Notice");
        super.onPause();
    }
}
