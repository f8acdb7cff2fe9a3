/*
 * Converts dp and sp sizes to pixels and reads screen sizes from the context's DisplayMetrics,
 * plus two 0–3 buckets, one by density and one by width. Every value is read fresh on each call,
 * so results follow the current configuration, for example after a rotation.
 */
package com.client.xrxs.com.xrxsapp.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Pixel sizes for the current display. Levels run from 0 (small) to 3 (large).
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 is 15
        // px, and 3 dp at 1.5 is 4.5 + 0.5, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Uses scaledDensity, so the result also follows the user's font size setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 0 up to mdpi, 1 up to hdpi, 2 up to xhdpi, 3 above.
     */
    public static Integer getDensityLevel(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 0;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return 1;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 2;
        }
        return 3;
    }

    /**
     * By screen width: 0 up to 480px, 1 up to 720px, 2 up to 1080px, 3 above.
     */
    public static int getScreenType(Context context) {
        int width = getScreenWidth(context);
        if (width <= 480) {
            return 0;
        } else if (width <= 720) {
            return 1;
        } else if (width <= 1080) {
            return 2;
        }
        return 3;
    }

    /**
     * Height of the system bar below the app (the on-screen navigation keys), 0 when there is none.
     */
    public static int getBottomOffset(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics realMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        // Real metrics count the system bars and getScreenHeight does not, so 2340 real and 2214
        // app height gives 126; Math.max keeps the result from going below 0.
        return Math.max(0, realMetrics.heightPixels - getScreenHeight(context));
    }
}
