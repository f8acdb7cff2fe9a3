/*
 * Wraps a ranking screen's layout. It finds a margin view and a paging list, and sets the list up
 * with a footer, a linear layout manager and load-more switched on. The owner then plugs in the
 * adapter and load-more callback, toggles paging and asks for the rows to be redrawn.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.RankAdapter;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;
import com.client.xrxs.com.xrxsapp.widget.LoadMoreRecyclerView;

/**
 * 能力排行
 */

public class AbilityRankViewBar extends BaseView {
    private LoadMoreRecyclerView rankList;
    private View marginView;

    public AbilityRankViewBar(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ability_rank_list;
    }

    public void setMarginVisibility(int visibility){
        marginView.setVisibility(visibility);
    }

    /**
     * Both objects go to the list prepared in initViews, so this must be called after initViews.
     */
    public void setAdapterAndListener(RankAdapter adapter, LoadMoreRecyclerView.OnLoadMoreListener listener){
        rankList.setAdapter(adapter);
        rankList.setOnLoadMoreListener(listener);
    }

    /**
     * The two branches differ only in the message passed along; in both cases the list's load-more
     * flag is then set to canLoadMore.
     */
    public void setLoadMoreEnabled(boolean canLoadMore){
        if(canLoadMore) {
            com.a.a.d("可以上拉加载更多");
        }else{
            com.a.a.d("禁止上拉加载更多");
        }
        rankList.setLoadMoreEnable(canLoadMore);
    }

    @Override
    public void initViews() {
        marginView = rootView.findViewById(R.id.view_margin);
        rankList = (LoadMoreRecyclerView) rootView.findViewById(R.id.rv_rank);
        rankList.setFooterResource(R.layout.item_footer);
        rankList.setLayoutManager(new FullyLinearLayoutManager(activity));
        rankList.setItemAnimator(new DefaultItemAnimator());
        rankList.setHasFixedSize(true);
        // Paging stays enabled until setLoadMoreEnabled(false) is called.
        rankList.setLoadMoreEnable(true);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initData() {

    }

    /**
     * The redraw is requested from the list itself, not the adapter, after the data behind the
     * adapter has changed.
     */
    public void refreshData(){
        rankList.notifyData();
    }
}
