/*
 * Declares the work tab endpoints: home info, team ability index, employee search, department data
 * by month, ability detail lists and titles, member tab availability, organization search and the
 * view switch. Each returns an Observable of the raw body, sent when subscribed.
 */
package com.client.xrxs.com.xrxsapp.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Only getWorkHomeInfo starts with a slash; the other paths are relative, so Retrofit joins them
 * to the full base URL path, and both forms reach the same place only while the base URL has no
 * path. page and size are primitive ints, always sent.
 */
public interface WorkApi {

    // 工作首页
    @GET("/v3/work/getWorkHomeInfo")
    Observable<String> getWorkHomeInfo();

    // 工作首页——团队能力指数
    @GET("v1/work/getTeamAbilityIndex")
    Observable<String> getTeamAbilityIndex(@Query("departmentId") String departmentId);

    // 搜索
    @GET("v1/work/getEmployeeListByStr")
    Observable<String> getEmployeeListByStr(@Query("str") String name, @Query("page") int page, @Query("size") int pageSize);

    // 工作详情
    @GET("v1/work/getDepartmentData")
    Observable<String> getDepartmentData(@Query("departmentId") String departmentId, @Query("yearmo") String yearmo);

    // ajax获取能力详情弹层数据
    @GET("v1/work/getAbilityListInfo")
    Observable<String> getAbilityListInfo(@Query("departmentId") String departmentId, @Query("type") String type, @Query("page") int page, @Query("size") int pageSize);

    // ajax获取是否拥有团队成员页签
    @GET("v1/work/haveMemberTab")
    Observable<String> haveMemberTab();

    // 团队成员页签列表信息
    @GET("v1/organization/search")
    Observable<String> searchOrganization(@Query("departmentId") String departmentId, @Query("haveEmployee") String haveEmployee);

    // ajax获取能力详情弹层标题数据
    @GET("v1/work/getAbilityListTitle")
    Observable<String> getAbilityListTitle();


    // 视图切换
    @GET("v1/organization/viewSwitch")
    Observable<String> viewSwitch();

    // 获取员工信息
    @GET("v1/work/getEmployeeDetail")
    Observable<String> getEmployeeDetail(@Query("employeeId") String employeeId);


}
