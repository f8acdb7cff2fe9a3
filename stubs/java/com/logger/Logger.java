// Stand-in for the com.logger.Logger logging library: writes to android.util.Log.
package com.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "Ang";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
