// Stand-in for the com.log.Logger logging library: writes to android.util.Log.
package com.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "Ang";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logTagged(String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg);
        }
        Log.d(tag, sb.toString());
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logException(String msg) {
        Log.e(TAG, msg);
    }

    public static void logErrorTagged(String tag, String msg) {
        Log.e(tag, msg);
    }
}
