/*
 * Only the constructor taking a context and span count exists, so every grid built with it is
 * vertical; JobViewBar uses it with two columns.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager for wrap_content grids that show all their cells; it adds nothing of its own.
 * The cells all show because the grid's parent measures it unbounded (a NestedScrollView, or the row
 * of a vertical list), so RecyclerView lays out every one; a ScrollView passes the height left on
 * screen instead, and then only the cells that fit are laid out.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
