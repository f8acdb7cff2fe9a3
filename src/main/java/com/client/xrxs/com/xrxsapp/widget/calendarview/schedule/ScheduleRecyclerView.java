/*
 * A LoadMoreRecyclerView whose two-argument setOnLoadMoreListener also ties it to a
 * SwipeRefreshLayout. Loading more is held back while that layout refreshes, and the layout asks
 * this list, not its direct child, whether a pull may start.
 */
package com.client.xrxs.com.xrxsapp.widget.calendarview.schedule;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.client.xrxs.com.xrxsapp.widget.LoadMoreRecyclerView;

/**
 * The list under the calendar of a ScheduleLayout. Loads more like LoadMoreRecyclerView, but not
 * while the given SwipeRefreshLayout is refreshing, and that layout only starts a pull when this
 * list is scrolled to its top.
 */
public class ScheduleRecyclerView extends LoadMoreRecyclerView {
    private SwipeRefreshLayout refreshLayout;

    public ScheduleRecyclerView(Context context) {
        super(context);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener, SwipeRefreshLayout refreshLayout) {
        setOnLoadMoreListener(listener);
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // True while the list can still scroll toward its top, so a pull only starts once
                // the list shows its first row, even when this list is not the layout's direct
                // child.
                return canScrollVertically(-1);
            }
        });
    }

    @Override
    protected boolean canLoadMore() {
        // refreshLayout stays null when only the inherited one-argument setter was used, and
        // refresh state is then ignored.
        return super.canLoadMore() && (refreshLayout == null || !refreshLayout.isRefreshing());
    }
}
