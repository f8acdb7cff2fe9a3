// Stand-in for the com.logging.Logger logging library: writes to android.util.Log while its
// Builder's debug switch is on, under the Builder's tag.
package com.logging;

import android.content.Context;
import android.util.Log;

public class Logger {
    private static boolean debug = true;
    private static String tag = "Ang";

    public static void log(Object msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void error(String errorTag, String msg) {
        if (debug) {
            Log.e(errorTag, msg);
        }
    }

    /** Each setter takes effect at once; there is no build step. */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setDebug(boolean isDebug) {
            debug = isDebug;
            return this;
        }

        public Builder setTag(String logTag) {
            tag = logTag;
            return this;
        }

        // Thread/method info, borders and levels shape the library's own console layout; plain
        // android.util.Log lines have none of these, so these switches change nothing here.
        public Builder setShowThreadInfo(boolean show) {
            return this;
        }

        public Builder setShowMethodInfo(boolean show) {
            return this;
        }

        public Builder setShowBorder(boolean show) {
            return this;
        }

        public Builder setLevel(int level) {
            return this;
        }
    }
}
