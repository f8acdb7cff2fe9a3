/*
 * Keeps the last vertical offset reported by onScrollChanged, so getPositionY returns where the
 * view last scrolled to, or 0 before any scroll.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that remembers its last vertical scroll position.
 */
public class RecordLocationScrollView extends ScrollView {

    private int positionY;

    public RecordLocationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        positionY = t;
    }

    public int getPositionY() {
        return positionY;
    }
}
