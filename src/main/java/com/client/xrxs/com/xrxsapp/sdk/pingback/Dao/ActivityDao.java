/*
 * Sends one page-view record: the Activity's signed parameter map goes to BaseDao's background GET
 * at the configured base URL plus /pv.png, and a null activity or map sends nothing.
 */
package com.client.xrxs.com.xrxsapp.sdk.pingback.Dao;

import com.client.xrxs.com.xrxsapp.sdk.pingback.Model.Activity;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;

import java.util.HashMap;

public class ActivityDao extends BaseDao {

    public void postActivity(Activity activity) {
        if (activity != null) {
            String requestUrl = StatsSDK.BASE_URL + "/pv.png";
            HashMap<String, String> paramsMap = activity.generateCommonParam();
            if (paramsMap != null) {
                this.requestGet(requestUrl, paramsMap);
            }
        }
    }
}
