/*
 * OkHttp interceptor that rebuilds each request from its own URL, method and body before passing
 * it down the chain.
 */
package com.client.xrxs.com.xrxsapp.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截URL并做处理
 */
public class UrlRebuildInterceptor implements Interceptor {

    /**
     * The URL builder is built unchanged, so the new request has the same URL, method and body as
     * the original.
     */
    private Request rebuildRequest(Request request) {
        HttpUrl.Builder builder = request.url().newBuilder();

        return request.newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
                .build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Response response = null;
        try {
            Request request = chain.request();
            request = rebuildRequest(request);
            // An exception is logged and passed on to the caller.
            response = chain.proceed(request);

        } catch (Exception e) {
            // The caught exception is logged under this class's name before being rethrown.
            Log.e(getClass().getName(), e.getMessage());
            throw e;
        }

        return response;
    }
}
