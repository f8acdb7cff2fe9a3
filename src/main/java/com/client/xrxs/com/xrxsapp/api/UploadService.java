/*
 * Retrofit interface for multipart file uploads: each call posts the given parts to the relative
 * path "upload" and emits the reply body as a String.
 */
package com.client.xrxs.com.xrxsapp.api;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * File upload to the server-given upload address (RetrofitFactory.createServiceForUrl); the
 * address's query pairs go in the QueryMap. The reply's data holds "url".
 */
public interface UploadService {
    @Multipart
    @POST("upload")
    Observable<String> upload(@QueryMap Map<String, String> params, @Part List<MultipartBody.Part> parts);
}
