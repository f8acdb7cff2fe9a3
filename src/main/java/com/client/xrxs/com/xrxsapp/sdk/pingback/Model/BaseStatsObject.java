/*
 * Collects the fields shared by every stats event and signs them. The constructor fills account
 * and company ids from the stored preferences, device data from the app context and a millisecond
 * timestamp, so ids must be bound before an event is built. generateCommonParam turns those fields
 * into nine query keys, and sign hashes a key-sorted form of a map together with the app secret
 * into a lowercase MD5 hex string.
 */
package com.client.xrxs.com.xrxsapp.sdk.pingback.Model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.client.xrxs.com.xrxsapp.app.XrxsApplicaiton;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseStatsObject {

    /**
     * Default refer for new events; it stays an empty string unless setRefrePage is called.
     */
    static String refrePage = "";

    protected String source;
    protected String timestamp;
    protected String refer;//Upper Page
    protected String accountId;
    protected String companyId;
    protected String ua;
    protected String sign;//签名

    protected String system;
    protected String deviceId;
    protected String version;

    public static String getRefrePage() {
        return refrePage;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRefer() {
        return refer;
    }

    public String getSign() {
        return sign;
    }

    public String getSource() {
        return source;
    }

    public String getSystem() {
        return system;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUa() {
        return ua;
    }

    public String getVersion() {
        return version;
    }

    public static void setRefrePage(String refrePage) {
        BaseStatsObject.refrePage = refrePage;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public BaseStatsObject() {
        Context context = XrxsApplicaiton.getAppContext();
        this.accountId = StatsSDK.getUserId(context);
        this.companyId = StatsSDK.getCompanyId(context);
        // A release build is not debuggable; a debug or test build is tagged "androidtest".
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            this.source = "android";
        } else {
            this.source = "androidtest";
        }
        this.refer = BaseStatsObject.refrePage;
        // Milliseconds since the epoch as a decimal string, taken at construction and not when the
        // request is sent.
        this.timestamp = "" + new Date().getTime();
        this.ua = "";
        this.deviceId = DeviceInfo.getDeviceId(context);
        this.system = DeviceInfo.getOsVersion();
        this.version = DeviceInfo.getVersionName(context);
    }

    /**
     * Values may be null or empty, for example empty ids when none are bound; subclasses add their
     * own keys and the sign on top of this map.
     */
    protected HashMap<String, String> generateCommonParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("timestamp", timestamp);
        map.put("source", source);
        map.put("refer", refer);
        map.put("accountId", this.accountId);
        map.put("companyId", this.companyId);
        map.put("ua", this.ua);
        map.put("system", this.system);
        map.put("deviceId", this.deviceId);
        map.put("appVersion", this.version);
        return map;
    }

    protected String sign(HashMap<String, String> paramsMap) {
        String signStr = "";
        // Sorting by key with String.compareTo makes the signature independent of HashMap order;
        // the comparison is case-sensitive, so uppercase letters sort before lowercase.
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(paramsMap.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        StringBuilder tempParams = new StringBuilder();
        for (Map.Entry<String, String> item : infoIds) {
            if (tempParams.length() > 0) {
                tempParams.append("&");
            }
            // Values are joined raw, not URL-encoded, and a null value appears as the text "null";
            // e.g. {b=2, a=1} gives "a=1&b=2" before the secret is added.
            tempParams.append(item.getKey() + "=" + item.getValue());
        }
        // An empty map is never hashed and yields an empty sign.
        if (tempParams.length() > 0) {
            // logged before the secret is appended
            Log.i("sdk", tempParams.toString());
            tempParams.append("&" + StatsSDK.APP_SECRET);
            signStr = this.md5(tempParams.toString());
        }
        return signStr;
    }


    /**
     * An empty or null input returns an empty string; otherwise the text's bytes in the platform
     * default charset are hashed and each digest byte becomes two hex digits, giving 32
     * characters.
     */
    private static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0-255, e.g. -1 becomes 255 and
                // prints as ff; a value below 16 such as 10 prints as a and is padded to 0a.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
