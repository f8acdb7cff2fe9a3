package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager for grids that show all their cells (wrap_content, nested in a scrolling
 * parent or in another list's row); GridLayoutManager already measures them to full size.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
