/*
 * Declares employee lookup endpoints: detail by id, own personal-center info, own employee detail,
 * and search by keyword within a department. A null keyword or department id drops that parameter.
 */
package com.client.xrxs.com.xrxsapp.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface UserApi {

    // 员工详情
    @GET("/v1/employee/detail")
    Observable<String> getEmployeeDetail(@Query("employeeId") String employeeId);

    // 获取自己信息
    @GET("/v1/user/getPersonalCenterInfo")
    Observable<String> getPersonalCenterInfo();

    /**
     * 搜索（关键词，部门Id）
     * @param keyword  关键词
     * @param depId 部门Id
     */
    @GET("/v1/employee/search")
    Observable<String> searchEmployees(@Query("keyword") String keyword, @Query("departmentId") String depId);


    // 获取自己员工信息
    @GET("/v1/user/getEmployeeDetail")
    Observable<String> getUserEmployeeDetail();


}
