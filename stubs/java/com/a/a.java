// Stand-in for the logger shipped as the shortened class com.a.a: writes to android.util.Log.
package com.a;

import android.util.Log;

public class a {
    private static final String TAG = "Ang";

    /** Debug log of one value. */
    public static void a(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** Debug log of the values under the given tag. */
    public static void a(String tag, Object... msgs) {
        Log.d(tag, join(msgs));
    }

    /** Error log: a lone text is the message, otherwise the first text is the tag. */
    public static void c(String tagOrMsg, Object... msgs) {
        if (msgs.length == 0) {
            Log.e(TAG, tagOrMsg);
        } else {
            Log.e(tagOrMsg, join(msgs));
        }
    }

    /** Warning log: a lone text is the message, otherwise the first text is the tag. */
    public static void d(String tagOrMsg, Object... msgs) {
        if (msgs.length == 0) {
            Log.w(TAG, tagOrMsg);
        } else {
            Log.w(tagOrMsg, join(msgs));
        }
    }

    private static String join(Object[] msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(msg);
        }
        return sb.toString();
    }
}
