/*
 * OkHttp interceptor that signs every request. intercept passes each request through signRequest,
 * which copies the query parameters into a map. buildSignature then adds appKey, timestamp, nonce
 * and, when logged in, a token to that same map. signRequest writes all of those parameters plus a
 * sign value back into the URL. The signature is an HMAC-SHA1 over the path and the sorted
 * key-value pairs, keyed with the device client tag, then Base64 and URL encoded.
 */
package com.client.xrxs.com.xrxsapp.interceptor;

import android.util.Base64;

import com.client.xrxs.com.xrxsapp.app.XrxsApplicaiton;
import com.client.xrxs.com.xrxsapp.bean.UserInfoModel;
import com.client.xrxs.com.xrxsapp.exception.UnLoginException;
import com.client.xrxs.com.xrxsapp.helper.UserPrefs;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截请求
 */
public class SignRequestInterceptor implements Interceptor {

    /**
     * Returns null when any step throws. Base64.DEFAULT output ends with a newline, which trim
     * removes before URL-encoding, so the result can go straight into an encoded query parameter.
     */
    public static String hmacSha1(String value, String key) {
        String hash = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));

            hash = URLEncoder.encode(Base64.encodeToString(rawHmac, Base64.DEFAULT).trim());
        } catch (Exception e) {
        }

        return hash;
    }

    /**
     * 请求数据签名
     */
    private Request signRequest(Request request) throws UnsupportedEncodingException {
        Set<String> paramNames;
        paramNames = request.url().queryParameterNames();
        String path = request.url().url().getPath();

        Map<String, String> params = new HashMap<>();
        for (String paramName : paramNames) {
            // queryParameter returns the first value, so a repeated name keeps only one value.
            params.put(paramName, request.url().queryParameter(paramName));
        }

        // sign is added after buildSignature returns, so it is not part of its own input. The call
        // also adds appKey, timestamp, nonce and token to params, which the loop below writes into
        // the URL.
        params.put("sign", buildSignature(params, path));

        // 重新组装请求
        HttpUrl.Builder builder = request.url().newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (DeviceInfo.equalsNullSafe(param.getKey(), "sign")) {
                // The signature is already URL-encoded by hmacSha1, so it is set as it is, while
                // other values are encoded here. setEncodedQueryParameter replaces any existing
                // values with the same name.
                builder.setEncodedQueryParameter(param.getKey(), param.getValue());
            } else {
                builder.setEncodedQueryParameter(param.getKey(),
                        URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        Request newRequest = request.newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
                .build();

        com.a.a.d("url:" + newRequest.url().url().getPath());

        return newRequest;
    }

    public String buildSignature(Map<String, String> params, String path) {
        params.put("appKey", DeviceInfo.getPlatform());
        // The timestamp is in milliseconds since the epoch.
        params.put("timestamp", String.valueOf(new Date().getTime()));
        params.put("nonce", "1");

        // Attach the user's token when logged in
        try {
            UserInfoModel user = UserPrefs.getUserInfo();

            if (user != null && !DeviceInfo.isEmptyOrNull(user.getToken())) {
                params.put("token", user.getToken());
            }
        } catch (UnLoginException ignored) {

        }

        // Keys are sorted in natural String order. Example: path /api/x with a=1 gives the keys a,
        // appKey, nonce and timestamp, so the input is /api/xa1appKey<platform>nonce1timestamp<ms>
        // followed by the client tag, plus token when logged in.
        List<String> allKeys = Arrays.asList(params.keySet().toArray(new String[params.keySet().size()]));
        Collections.sort(allKeys);

        StringBuilder sb = new StringBuilder(path);
        for (String key : allKeys) {
            sb.append(key);
            // A null value contributes only its key.
            sb.append(params.get(key) == null ? "" : params.get(key));
        }

        sb.append(DeviceInfo.getClientTag(XrxsApplicaiton.getAppContext()));

        // The client tag both ends the signed input and serves as the HMAC key.
        return hmacSha1(sb.toString(), DeviceInfo.getClientTag(XrxsApplicaiton.getAppContext()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Response response = null;
        try {
            Request request = chain.request();

            request = signRequest(request);
            response = chain.proceed(request);

        } catch (Exception e) {
            com.a.a.d(e.getMessage());
            // Rethrowing e compiles because the try block throws only IOException subtypes and
            // unchecked exceptions.
            throw e;
        }

        return response;
    }
}
