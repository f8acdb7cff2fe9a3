/*
 * Declares the notice endpoints: the tab list, a paged list for one tab, and one notice's detail,
 * each an Observable of the raw body; a null page or size drops that parameter.
 */
package com.client.xrxs.com.xrxsapp.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface NoticeApi {

    // 获取公告table列表
    @GET("/v1/notice/ajax-get-notice-table-list")
    Observable<String> getNoticeTableList();

    // 获取公告列表
    @GET("/v1/notice/ajax-get-notice-list")
    Observable<String> getNoticeList(@Query("tabId") String tabId,@Query("page") Integer page,@Query("size") Integer size);

    // 获取公告详情
    @GET("/v1/notice/ajax-get-notice-detail")
    Observable<String> getNoticeDetail(@Query("noticeId") String noticeId);



}
