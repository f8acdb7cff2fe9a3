/*
 * Builds the Retrofit services the app calls. createService points at the API base URL and adds
 * SignRequestInterceptor; createServiceForUrl takes any base URL and adds UrlRebuildInterceptor
 * instead. Both read bodies as plain Strings and return RxJava Observables, which the
 * ApiResponseHandler helpers then parse.
 */
package com.client.xrxs.com.xrxsapp.api;

import com.client.xrxs.com.xrxsapp.interceptor.SignRequestInterceptor;
import com.client.xrxs.com.xrxsapp.interceptor.UrlRebuildInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitFactory {


    //创建 API
    public static <T> T createService(Class<T> clazz){
        // Each call builds a new Retrofit and OkHttpClient, so services made separately share no
        // connection pool.
        return createRetrofit().create(clazz);
    }

    public static <T> T createServiceForUrl(Class<T> clazz, String url) {
        return createRetrofitForUrl(url).create(clazz);
    }

    /**
     * 构建 Retrofit
     */
    public static Retrofit createRetrofit() {


        // The base URL comes from the system property xrxs.api.url, falling back to a built-in
        // address; Retrofit rejects a base URL that does not end in a slash.
        return new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(System.getProperty("xrxs.api.url", "https://mapi.company.example/"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(buildHttpClient(true))
                .build();
    }


    public static Retrofit createRetrofitForUrl(String url) {
        return new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(buildHttpClient(false))
                .build();
    }


    public static OkHttpClient buildHttpClient(boolean signed) {
        Interceptor interceptor;

        if (signed) {
            interceptor = new SignRequestInterceptor();
        } else {
            interceptor = new UrlRebuildInterceptor();
        }
        // Connect and read timeouts are each 30 seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build();
    }
}
