/*
 * Declares the study-share endpoints: paged share and favorite lists, the view history of one
 * share, favorite and unfavorite, delete, and publish. Each returns an Observable of the raw body,
 * sent when subscribed.
 */
package com.client.xrxs.com.xrxsapp.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getViewList is sent as a POST, not a GET. In publishStudy visibility is the Integer isAllCanSee
 * plus a departmentIds String; a null Integer or String drops that parameter from the query.
 */
public interface StudyApi {
    // 进修分享列表
    @GET("/v1/study/getShareList")
    Observable<String> getShareList(@Query("page") Integer page, @Query("size") Integer size);


    // 浏览历史
    @POST("/v1/study/getViewList")
    Observable<String> getViewList(@Query("feedId") String feedId);


    // 点赞
    @POST("/v1/study/favorite")
    Observable<String> favoriteStudy(@Query("feedId") String feedId);

    // 取消点赞
    @POST("/v1/study/unFavorite")
    Observable<String> unFavoriteStudy(@Query("feedId") String feedId);

    //获取点赞列表
    @GET("/v1/study/getFavoriteList")
    Observable<String> getFavoriteList(@Query("page") Integer page, @Query("size") Integer size);

    // 删除进修分享
    @POST("/v1/study/delete")
    Observable<String> deleteStudy(@Query("feedId") String feedId);


    // 发布进修分享
    @POST("/v1/study/publish")
    Observable<String> publishStudy(@Query("title") String title,@Query("icon") String icon,@Query("url") String url,
                             @Query("content") String content,@Query("isAllCanSee") Integer isAllCanSee,
                             @Query("departmentIds") String departmentIds,@Query("imageType") String imageType);



}
