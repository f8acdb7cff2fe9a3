/*
 * Collects app and device identity values from the package manager, system services and Build
 * fields, and builds the strings sent alongside requests. buildSignedQuery takes the saved token
 * and the current time, signs that query text with HMAC-SHA1 using the key from getSignKey, and
 * appends the signature. getClientTag and getAppCode join literal pieces, and the client tag also
 * reads a JSON asset through loadDreamContent. The rest are string helpers, XML character checks
 * and a scan of HTML for the first http image url.
 */
package com.client.xrxs.com.xrxsapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.logger.Logger;
import com.client.xrxs.com.xrxsapp.app.XrxsApplicaiton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceInfo {

    /**
     * 操作系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
    }

    /**
     * 获取软件版本名
     */
    public static String getVersionName(Context context) {
        // Stays the result when the package cannot be found; a found package with no versionName
        // gives null.
        String version = "1.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 软件版本编号
     */
    public static int getVersionCode(Context context) {
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * androidmanifest的meta-data读取
     * @param context
     * @param key
     * @return
     */
    public static String getMetaData(Context context,String key) {
        // A null context or an empty key (including the literal text "null") gives "", while a
        // missing package manager or a missing key gives null, so callers can get two different
        // empty results.
        if(context==null || isEmptyOrNull(key)) {
            return "";
        }
        String data = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // getString gives null when the key is absent or its value is not a string.
                data = applicationInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getPlatform() {
        return "app_android";
    }

    public static String getBrand() {
        return Build.BRAND != null ? Build.BRAND : "";
    }

    public static String getModel() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId is called twice; "" is returned when there is no telephony service or it
        // reports no id.
        return telephonyManager != null ? (telephonyManager.getDeviceId() != null ? telephonyManager.getDeviceId() : deviceId) : deviceId;
    }

    public static String getWifiMacAddress(Context context) {
        String connectedWifiMacAddress = "";

        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo info = (null == wifiMgr ? null : wifiMgr
                .getConnectionInfo());
        if (null != info) {
            // The BSSID identifies the connected access point, not this device; whatever getBSSID
            // returns, null included, replaces the "" default.
            connectedWifiMacAddress = info.getBSSID();
            Logger.d("info.getBSSID():" + info.getBSSID());
        }
        Logger.d("connectedWifiMacAddress:"
                + connectedWifiMacAddress);
        return connectedWifiMacAddress;
    }

    /**
     * 生成签名参数
     * @return
     */
    public static String buildSignedQuery() {
        // Mode 0 is private; a missing token is concatenated as the text "null", giving for
        // example "xrxs_mtk=null&timestamp=123".
        SharedPreferences userInfo = XrxsApplicaiton.getInstance().getSharedPreferences("userInfo", 0);
        String token = userInfo.getString("token",null);

        String timestamp = System.currentTimeMillis() + "";
        String uri = "xrxs_mtk=" + token + "&timestamp=" + timestamp;

        // The signature covers exactly these two parameters in this order, so a checker must
        // rebuild the same text; with token abc and timestamp 123 the signed text is
        // "xrxs_mtk=abc&timestamp=123".
        String sign = hmacSha1(uri, getSignKey());

        uri = uri + "&sign=" + sign;

        return uri;
    }

    /**
     * HMAC-SHA1 yields 20 bytes, which Base64 turns into 28 characters ending in one '='. trim
     * drops the line break that Base64.DEFAULT adds, and URL encoding turns '+', '/' and '=' into
     * percent escapes. Any exception leaves the result null.
     */
    private static String hmacSha1(String value, String key) {
        String str = null;
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
            byte[] hexArray = rawHmac;
            str = new String(Base64.encodeToString(hexArray, Base64.DEFAULT).trim());
            str = URLEncoder.encode(str);
        } catch (Exception e) {
        }
        return str;
    }

    public static String getSignKey() {

        // The key is part one followed directly by part two, rebuilt on every call.
        StringBuilder sb = new StringBuilder();
        sb
                .append(buildSignPartOne())
                .append(buildSignPartTwo());
        return sb.toString();

    }

    private static String buildSignPartOne() {
        StringBuilder sb = new StringBuilder();
        sb
                .append("YOUR_SIGN_KEY_PART_ONE");
        return sb.toString();
    }
    private static String buildSignPartTwo() {
        StringBuilder sb = new StringBuilder();
        sb
                .append("YOUR_SIGN_KEY_PART_TWO");
        return sb.toString();
    }


    public static String getClientTag(Context context) {
        StringBuilder sb = new StringBuilder();
        // The prefix and the dream key are separated by a single ';'.
        sb
                .append(buildClientPrefix())
                .append(";")
                .append(buildDreamKey(context));
        return sb.toString();
    }
    private static String buildClientPrefix() {
        StringBuilder sb = new StringBuilder();
        sb
                .append("YOUR_CLIENT_PREFIX");
        return sb.toString();
    }
    public static String getAppCode() {
        StringBuilder sb = new StringBuilder();
        // Prefix followed directly by suffix, with no separator.
        sb
                .append(buildAppCodePrefix())
                .append(buildAppCodeSuffix());
        return sb.toString();
    }

    private static String buildAppCodePrefix() {
        StringBuilder sb = new StringBuilder();
        sb
                .append("YOUR_APP_CODE_PREFIX");
        return sb.toString();
    }

    private static String buildAppCodeSuffix() {
        StringBuilder sb = new StringBuilder();
        sb
                .append("YOUR_APP_CODE_SUFFIX");
        return sb.toString();
    }

    /*
    * 读取assets中的dream_content.json
    */
    private static Map<String,String[]> loadDreamContent(Context context)  {
        // try-with-resources closes the asset stream. Bytes are copied one at a time into memory,
        // decoded with the platform default charset, and then Gson maps the JSON object to
        // string-array values.
        try (InputStream inputStream = context.getAssets().open("dream_content.json")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int data;
            while ((data = inputStream.read()) != -1) {
                baos.write(data);
            }
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String,String[]>>() {
            }.getType();
            Map<String,String[]> maps = gson.fromJson(baos.toString(), type);

            return maps;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the asset cannot be opened or read, which sends buildDreamKey to its fallback.
        return null;
    }
    /**
     * 生成dream——key
     * @param context
     * @return
     */
    private static String buildDreamKey(Context context){
        // The asset must contain both the dreamData and dreamCode arrays, with at least eight
        // dreamCode entries, or the lookups below throw.
        Map<String, String[]> maps = loadDreamContent(context);
        if (maps==null){
            String temp ="YOUR_DREAM_KEY";
            return temp;
        }
        String[] dreamData = maps.get("dreamData");
        String[] dreamCode = maps.get("dreamCode");
        // The result is dreamData[0], then dreamCode[7], then "z" and "e" from the two substrings;
        // with dreamData[0] "A" and dreamCode[7] "B" it is "ABze".
        StringBuilder build = new StringBuilder(dreamData[0]);
        build
                .append(dreamCode[7])
                .append("zxcv".substring(0, 1))
                .append("qwer".substring(2, 3));
        return build.toString();
    }

    public static boolean hasText(String verifyText){
        return !isEmptyOrNull(verifyText) ;
    }
    /**
     * True when s1 has text and equals s2.
     */
    public static boolean hasTextAndEquals(String s1, String s2){
        return hasText(s1) && s1.equals(s2);
    }
    public static boolean isEmptyOrNull(String verifyText){
        // The literal text "null" counts as empty, as do null and "".
        if (verifyText == null || verifyText.isEmpty() || verifyText.length() == 0 ||verifyText.equals("null")) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean equalsNullSafe(String s1, String s2) {
        // True when both are null or s1 equals s2; a null s1 with a non-null s2 gives false.
        return (s1!=null && s1.equals(s2)) || (s1==null && s2==null);
    }
    public static boolean inArray(String verifyText, String[] target){
        // A null verifyText matches a null element; target itself must be non-null, and an empty
        // target gives false.
        if (verifyText!=null) {
            for(String t : target){
                if (verifyText.equals(t)) return true;
            }
        } else {
            for(String t : target){
                if (t==null) return true;
            }
        }
        return false;
    }

    /**
     * Whether the character is allowed in XML content.
     */
    public static boolean isValidXmlChar(char aChar){
        // Accepts NUL, tab, line feed, carriage return and the ranges 0x20–0xD7FF and
        // 0xE000–0xFFFD; surrogate halves 0xD800–0xDFFF and 0xFFFE–0xFFFF fall outside these and
        // are rejected.
        if(aChar == 0x0 || aChar == 0x9 || aChar == 0xa || aChar == 0xd || aChar >= 0x20 && aChar <= 0xd7ff || aChar >= 0xe000 && aChar <= 0xfffd || aChar >= 0x10000 && aChar <= 0x10ffff){
            return true;
        }
        return false;
    }

    /**
     * Counts the characters that are not valid XML characters and returns half of that count.
     */
    public static int countInvalidXmlCharPairs(String aString) {
        int count = 0;
        for (int i = 0, j = aString.length(); i < j; i++) {
            if (!isValidXmlChar(aString.charAt(i))) {
                count ++;
            }
        }
        // A supplementary character such as an emoji is two surrogate chars, both rejected, so
        // halving counts it once: "a😀b" has 2 rejected chars and gives 1. An odd count rounds
        // down, so 3 gives 1.
        return count / 2;
    }

    /**
     * Extracts the first http image url from the double-quoted src attributes of the img tags in
     * the given html.
     * @param html html content
     * @return the url, or an empty string if none is found
     */
    public static String extractFirstImageUrl(String html) {
        // html must be non-null, and each "<img" examined needs a later ">" or substring throws;
        // with no "<img" the result is "".
        String url = "";
        if (html.contains("<img")) {
            html =  html.substring(html.indexOf("<img"));
            String imgTag = html.substring(0, html.indexOf(">"));
            
            if (imgTag.contains("data_src")) {
                int i = imgTag.indexOf("data-src=\"") + 10;
                String afterSrc = imgTag.substring(i);
                url = afterSrc.substring(0,afterSrc.indexOf("\"")+ 1);
            }

            if(imgTag.contains("src=\"")){
                int i =  imgTag.indexOf("src=\"")+5;
                String afterSrc = imgTag.substring(i);
                 url = afterSrc.substring(0,afterSrc.indexOf("\""));
            }

            // Only urls starting with http are kept, so relative paths and data urls are cleared
            // and the loop below runs.
            if(!url.startsWith("http")) {
                url ="";
            }
            Logger.d("First url:" + url);
            int cycle = 0;
            // Each pass cuts html through the next "<img", reads up to its ">" and retries, ending
            // when an http url is found or no "<img" remains.
            while (isEmptyOrNull(url) && html.contains("<img")) {
                cycle++;
                int i = html.indexOf("<img");
                html = html.substring(i + 4);
                String nextTag = html.substring(0, html.indexOf(">"));
                if (nextTag.contains("data_src")) {
                    String afterSrc = nextTag.substring(nextTag.indexOf("data-src=\"") + 10);
                    url = afterSrc.substring(0, afterSrc.indexOf("\""));
                }
                if (nextTag.contains("src=\"")) {
                    String afterSrc = nextTag.substring(nextTag.indexOf("src=\"") + 5);
                    url = afterSrc.substring(0, afterSrc.indexOf("\""));
                }
                Logger.d("第"+cycle+"次切割");
                Logger.d("data:" + nextTag);
                Logger.d("url:" + url);
                if (!url.startsWith("http")) {
                    url = "";
                }
            }
            Logger.d("循环走完，最终url:" + url);
        }
        return url;
    }

}
