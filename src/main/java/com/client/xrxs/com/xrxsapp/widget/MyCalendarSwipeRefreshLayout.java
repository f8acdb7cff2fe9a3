/*
 * Decides once per gesture, on ACTION_DOWN, whether the touch began within the top
 * unSwipeAreaHeight pixels; for the rest of that gesture both intercepting and handling return
 * false, so no pull starts and the gesture is left to the views below.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwipeRefreshLayout that never starts a pull from a gesture that begins in its top
 * unSwipeAreaHeight pixels (the calendar), so the calendar can be swiped freely.
 */
public class MyCalendarSwipeRefreshLayout extends SwipeRefreshLayout {
    private int unSwipeAreaHeight;
    private boolean inUnSwipeArea;

    public MyCalendarSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnSwipeAreaHeight(int height) {
        this.unSwipeAreaHeight = height;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Y is relative to this layout; with the default height of 0 no gesture is excluded.
            inUnSwipeArea = ev.getY() < unSwipeAreaHeight;
        }
        return !inUnSwipeArea && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !inUnSwipeArea && super.onTouchEvent(ev);
    }
}
