/*
 * Android helpers that answer questions about the running app and device: which tracked activity
 * is on screen, whether the ROM is MIUI, whether a network is connected, and which API level is
 * present. getTopActivity walks the activity list kept by AppManager and asks isActivityOnTop
 * about each one. isActivityOnTop first needs isProcessRunning to report the package's process as
 * foreground, then compares class names with the top of the most recent task. isMiui reads system
 * properties through BuildProp, which rereads build.prop on each call.
 */
package com.client.xrxs.com.xrxsapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.logger.Logger;
import com.client.xrxs.com.xrxsapp.app.AppManager;

import java.io.IOException;
import java.util.List;

public class AppUtils {
    /**
     * 获取正在运行的activity
     *
     * @param context
     * @return
     */
    public static Activity getTopActivity(Context context) {
        // Each entry's class name is checked against the system's top activity, so the first
        // tracked activity that matches wins; the list is fetched from AppManager again on every
        // step.
        for (int i = 0; i < AppManager.getInstance().getActivities().size(); i++) {
            if (isActivityOnTop(context, "com.client.xrxs.com.xrxsapp", AppManager.getInstance().getActivities().get(i).getClass().getName())) {
                return AppManager.getInstance().getActivities().get(i);
            }
        }
        // Null when no tracked activity matches, including when the app's process is not in the
        // foreground.
        return null;
    }

    
    public static boolean isMiui() {
        try {
            BuildProp properties = BuildProp.getInstance();
            // Any one of the three properties being present is enough; their values are never
            // read.
            return properties.getProperty("ro.miui.ui.version.code", null) != null
                    || properties.getProperty("ro.miui.ui.version.name", null) != null
                    || properties.getProperty("ro.miui.internal.storage", null) != null;
        } catch (final IOException e) {
            // An unreadable build.prop counts as not MIUI.
            return false;
        }
    }
    private static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            Logger.d(Integer.toString(appProcess.importance));
            Logger.d(appProcess.processName);
            // A process counts only when it is in the foreground and its name matches exactly, so
            // a process running in the background still gives false.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            	if (appProcess.processName.equals(processName)) {
            		return true;
            	}
            }
        }
        return false;
    }


    /**
     * 根据类名判断该activity是否位于栈顶
     *
     * @param aContext    上下文
     * @param aPackageId  包名
     * @param aActivityId 类名
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean isActivityOnTop(Context aContext, String aPackageId, String aActivityId) {
        // A null context or an empty class name gives false without querying the system.
        if (aContext != null && !TextUtils.isEmpty(aActivityId)) {
            if (isProcessRunning(aContext, aPackageId)) {
                ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the most recent task is requested, and its top activity's full class name
                // is compared with aActivityId.
                List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                if (runningTasks != null && runningTasks.size() > 0) {
                    String runningClassName = runningTasks.get(0).topActivity.getClassName();
                    if (aActivityId.equals(runningClassName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // All three checks must pass; with no active network the result is false.
        if (mNetworkInfo != null && mNetworkInfo.isConnected() &&
                mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
