/*
 * Keeps one process-wide list of live activities so the app can close them all, exit, or check
 * whether a login page exists. The loginStarting flag covers the gap between starting
 * LoginActivity and its onCreate adding it, and addActivity clears the flag once a LoginActivity
 * is tracked.
 */
package com.client.xrxs.com.xrxsapp.app;

import android.app.Activity;
import android.os.Process;

import com.client.xrxs.com.xrxsapp.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the open activities: BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class AppManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppManager instance = new AppManager();

    private final List<Activity> activities = new ArrayList<>();
    // Set when a login page is started and cleared once it is tracked, so a burst of 2006 replies opens one.
    public boolean loginStarting;

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
        // Only a LoginActivity clears the flag; any other activity leaves it as it was.
        loginStarting = loginStarting && !(activity instanceof LoginActivity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public List<Activity> getActivities() {
        // Returns the live list, so changes made by a caller alter what is tracked.
        return activities;
    }

    /**
     * Finishes every tracked activity and empties the list.
     */
    public void finishAll() {
        // Loops over a copy, so a removal reaching the list during the loop cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Finishes every tracked activity, then ends the process.
     */
    public void exitApp() {
        finishAll();
        Process.killProcess(Process.myPid());
    }

    /**
     * True when a LoginActivity is already tracked or starting, so a second login page is not stacked on it.
     */
    public boolean isLogin() {
        for (Activity activity : activities) {
            if (activity instanceof LoginActivity) {
                return true;
            }
        }
        return loginStarting;
    }
}
