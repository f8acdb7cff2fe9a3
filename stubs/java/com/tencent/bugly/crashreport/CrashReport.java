// Stand-in for Bugly crash reporting (com.tencent.bugly.crashreport.CrashReport): no report
// service can be reached here, so crashes are left to the platform's own handling.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context) {
    }
}
