/*
 * Only the context constructor exists, so every list built with it is vertical and not reversed,
 * as the base class does by default.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for wrap_content lists that show all their rows; it adds nothing of its own.
 * The rows all show because the list's parent measures it unbounded (a NestedScrollView, or the row
 * of a vertical list), so RecyclerView lays out every one; a ScrollView passes the height left on
 * screen instead, and then only the rows that fit are laid out.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
