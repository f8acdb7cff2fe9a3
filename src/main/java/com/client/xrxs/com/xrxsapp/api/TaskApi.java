/*
 * Declares the task endpoints: detail, typed paged list, progress update with percent and remark,
 * publishing a to-do to receivers, and recall, plus the achievement list by type. Each returns an
 * Observable of the raw body.
 */
package com.client.xrxs.com.xrxsapp.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The achievement call sits here but uses the /v1/achievement path. completeTime and percent are
 * Integers, so null omits them.
 */
public interface TaskApi {
        // 任务详情
        @GET("/v1/task/detail")
        Observable<String> getTaskDetail(@Query("taskId") String taskId);

        // 任务列表
        @GET("/v1/task/list")
        Observable<String> getTaskList(@Query("type") String type,@Query("page") Integer page,@Query("size") Integer size);

        // 任务进度更新
        @POST("/v1/task/update")
        Observable<String> updateTask(@Query("taskId") String taskId,@Query("percent") Integer percent,@Query("remark") String remark);

        // 创建待办
        @POST("/v1/task/publishTask")
        Observable<String> publishTask(@Query("receivers") String receivers, @Query("completeTime") Integer completeTime, @Query("description") String description);

        // 待办撤回
        @POST("/v1/task/recall")
        Observable<String> recallTask(@Query("taskId") String taskId);

        // 业绩列表
        @GET("/v1/achievement/getList")
        Observable<String> getAchievementList(@Query("type") String type);


}
