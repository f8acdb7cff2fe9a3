/*
 * Fires HTTP GET requests on a new background thread per call, building the query string from a
 * parameter map. The caller gets no result or callback: the response body or failure is only
 * written to the log, and every exception is caught inside the thread.
 */
package com.client.xrxs.com.xrxsapp.sdk.pingback.Dao;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class BaseDao {

    static String TAG = "SDK";

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
     * platform default charset; on any exception it logs and returns null.
     */
    private String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            return new String(baos.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Returns at once; the request runs later on its own thread, so several calls may complete in
     * any order.
     */
    protected void requestGet(final String baseUrl, final HashMap<String, String> paramsMap) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                try {

                    //Combine parameters
                    StringBuilder tempParams = new StringBuilder();
                    // A null value becomes the text "null" through String.valueOf, and an empty
                    // map leaves a URL that ends in a bare "?".
                    int pos = 0;
                    // Pairs follow HashMap iteration order, which is unsorted, and values are
                    // URL-encoded as UTF-8. For example, {a=1, b=2} may give "b=2&a=1".
                    for (String key : paramsMap.keySet()) {
                        if (pos > 0) {
                            tempParams.append("&");
                        }
                        tempParams.append(String.format("%s=%s", key,
                                URLEncoder.encode(String.valueOf(paramsMap.get(key)), "UTF-8")));
                        pos++;
                    }
                    String requestUrl = baseUrl + "?" + tempParams.toString();
                    //new一个URL对象
                    URL url = new URL(requestUrl);
                    //打开一个HttpURLConnection连接
                    urlConn = (HttpURLConnection) url.openConnection();
                    //设置连接主机超时时间
                    urlConn.setConnectTimeout(5 * 1000);
                    //设置是否使用缓存
                    urlConn.setUseCaches(false);

                    //设置请求的方法为GET
                    urlConn.setRequestMethod("GET");
                    urlConn.setRequestProperty("Content-Type", "application/json");
                    //连接，从url.openConnection()至此的配置必须要在connect之前完成，
                    urlConn.addRequestProperty("Connection", "Keep-Alive");// 维持长连接
                    urlConn.connect();

                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, is logged as a failure and its body is not read.
                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //得到服务器返回的响应
                        InputStream in = urlConn.getInputStream();
                        String result = streamToString(in);
                        Log.e(TAG, "Get方式请求成功，result--->" + result);
                    } else {
                        Log.e(TAG, "Get方式请求失败");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    //断开连接
                    if (urlConn != null) {
                        // Runs whether the request succeeded or threw, releasing the connection
                        // once per thread.
                        urlConn.disconnect();
                    }
                }
            }
        }.start();
    }
}
