/*
 * Page-view event that adds its page id as url and signs the parameters; each new instance takes
 * the previous instance's id as refer, overriding the value set by the base constructor.
 */
package com.client.xrxs.com.xrxsapp.sdk.pingback.Model;

import java.util.HashMap;

public class Activity extends BaseStatsObject {

    static String referPageName = "";

    public Activity(String activityId) {
        this.activityId = activityId;
        this.refer = Activity.referPageName;
        Activity.referPageName = activityId;
    }

    @Override
    public HashMap<String, String> generateCommonParam(){
        HashMap<String, String> map = super.generateCommonParam();
        map.put("url", activityId);
        // The sign covers every key including url but not sign itself, since that key is added
        // afterwards.
        sign = this.sign(map);
        map.put("sign", sign);
        return map;
    }

    private String activityId;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
