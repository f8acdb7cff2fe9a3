/*
 * Builds a short toast placed near the bottom of the screen for the caller to show.
 */
package com.client.xrxs.com.xrxsapp.helper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.client.xrxs.com.xrxsapp.util.DensityUtil;

public class Toasts {

    public static Toast makeCenteredToast(String text, Context context) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Bottom gravity makes the 16 dp offset, converted to pixels, a distance up from the
        // bottom edge, horizontally centred.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(context, 16f));
        return toast;
    }
}
