/*
 * A plain RelativeLayout with only the two-argument constructor, which is the one used when it is
 * inflated from XML.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root RelativeLayout of a full-screen page; its global layout callbacks follow the soft keyboard.
 */
public class FullScreenRelativeLayout extends RelativeLayout {

    public FullScreenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
