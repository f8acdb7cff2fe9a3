/*
 * Declares one upgrade check call sending version, platform and channel, returned as an Observable
 * of the raw body.
 */
package com.client.xrxs.com.xrxsapp.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface UpgradeApi {

    @GET("/upgrade/check")
    Observable<String> checkUpgrade(@Query("version") String version,@Query("platform") String platform,@Query("channel") String channel);

}
