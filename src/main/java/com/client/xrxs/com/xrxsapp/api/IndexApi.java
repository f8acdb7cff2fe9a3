/*
 * Declares the Retrofit endpoints behind the home screen: the feed with comments and likes, mail
 * messages with unread counts, notice read callbacks, and the push device token upload. Each call
 * returns an Observable of the raw body and is sent only when subscribed. Read callbacks differ in
 * HTTP method: readNoticeDetail is a POST while the message and feed callbacks are GETs.
 */
package com.client.xrxs.com.xrxsapp.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getIndex pages by a long pageTime and an int size; being primitives they are always sent, so a
 * caller cannot omit them with null. readMessageCallback sends its single String under the plural
 * key messageIds.
 */
public interface IndexApi {

    // 评论动态
    @POST("/v1/index/commentFeed")
    Observable<String> commentFeed(@Query("feedId") String feedId, @Query("commentId") String commentId, @Query("content") String content);

    // 动态详情
    @GET("/v1/index/feedDetail")
    Observable<String> getFeedDetail(@Query("feedId") String feedId);

    // 删除评论
    @POST("/v1/index/deleteFeedComment")
    Observable<String> deleteFeedComment(@Query("commentId") String commentId);

    // 点赞
    @POST("/v1/index/supportFeed")
    Observable<String> supportFeed(@Query("feedId") String feedId);

    // 公告已读回调
    @POST("/v1/index/readNoticeDetail")
    Observable<String> readNoticeDetail(@Query("noticeId") String noticeId);
    /**
     * 上传设备信息
     * @param deviceToken 设备Token
     * @param platform 平台
     * @param appVersion 应用版本
     * @param sysVersion 手机操作系统版本
     * @param agent user-agent
     */
    @POST("/v1/push/uploadDeviceToken")
    Observable<String> uploadDeviceToken(@Query("deviceToken") String deviceToken,@Query("platform") String platform,
                                  @Query("appVersion") String appVersion,@Query("sysVersion") String sysVersion,
                                  @Query("agent") String agent);


    // 获取首页动态列表
    @GET("/v3/index/getIndex")
    Observable<String> getIndex(@Query("pageTime") long pageTime, @Query("size") int size);

    // 获取首页邮件列表
    @GET("/v1/index/messageList")
    Observable<String> getMessageList();

    // 获取首页未读邮件数量
    @GET("/v1/index/unReadMessageCount")
    Observable<String> getUnReadMessageCount();

    // 未读邮件回调
    @GET("/v1/index/readMessageCallBck")
    Observable<String> readMessageCallback(@Query("messageIds") String messageId);

    // 未读动态回调
    @GET("/v1/index/readFeedCallBack")
    Observable<String> readFeedCallback(@Query("feedId") String feedId);

    // 取消点赞
    @POST("/v1/index/unSupportFeed")
    Observable<String> unSupportFeed(@Query("feedId") String feedId);

    // 未读公告数量
    @GET("/v1/index/unReadNoticeCount")
    Observable<String> getUnReadNoticeCount();

}
