/*
 * Static entry point: setupSDK stores the secret and base URL, and postActivity sends a page view
 * only once both are non-empty. User and company ids live in the private preferences file statSDK
 * and are read by each new event when it is constructed.
 */
package com.client.xrxs.com.xrxsapp.sdk.pingback;

import android.content.Context;
import android.content.SharedPreferences;

import com.client.xrxs.com.xrxsapp.sdk.pingback.Dao.ActivityDao;
import com.client.xrxs.com.xrxsapp.sdk.pingback.Model.Activity;

public class StatsSDK {
    public static String APP_SECRET = "";
    public static String BASE_URL = "";

    /**
     * Removes both ids; apply writes in the background, unlike the bind methods, which commit
     * synchronously.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("statSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear().apply();
    }

    /**
     * Returns an empty string until bindCompanyId has stored a value; getUserId behaves the same
     * way for bindUserId.
     */
    public static String getCompanyId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("statSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString("companyId", "");
    }

    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("statSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString("userId", "");
    }

    public static boolean isFinishSetup() {
        if (APP_SECRET.length() > 0 && BASE_URL.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Calls made before setup are dropped silently, and each accepted call builds an Activity,
     * which also advances the refer chain.
     */
    public static void postActivity(String activityId){
        if(isFinishSetup()){
            Activity activity = new Activity(activityId);
            new ActivityDao().postActivity(activity);
        }
    }

    public static void setupSDK(String key, String baseUrl) {
        APP_SECRET = key;
        BASE_URL = baseUrl;
    }

    public static void bindCompanyId(Context context, String companyId){
        SharedPreferences sharedPreferences = context.getSharedPreferences("statSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("companyId", companyId);
        editor.commit();
    }

    public static void bindUserId(Context context, String userId){
        SharedPreferences sharedPreferences = context.getSharedPreferences("statSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userId", userId);
        editor.commit();
    }

}
