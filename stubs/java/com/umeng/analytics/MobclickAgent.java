// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): no statistics service can be
// reached here, so every call is accepted and does nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    /** Page start (shortened name). */
    public static void a(String page) {
    }

    /** Page end (shortened name). */
    public static void b(String page) {
    }

    /** Session resume (shortened name). */
    public static void a(Context context) {
    }

    /** Session pause (shortened name). */
    public static void b(Context context) {
    }

    /** Automatic activity page tracking switch (shortened name). */
    public static void a(boolean enabled) {
    }

    /** Custom event with attributes (shortened name). */
    public static void a(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onKillProcess(Context context) {
    }
}
