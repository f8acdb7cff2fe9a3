/*
 * Declares the payroll and attendance endpoints: payroll list and month detail, checking and
 * setting the payroll password, verification code checking, attendance records by month, and
 * location sign-in. Each method returns an Observable of the raw body, sent when subscribed.
 */
package com.client.xrxs.com.xrxsapp.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The month is a String for getPayrollDetail but an Integer for getAttendanceRecordList, both
 * under the key yearmo. sign and fastSign take primitive doubles, so coordinates are always sent,
 * while a null mac is left out.
 */
public interface PayrollAttendanceApi {


    // 读取当前工资条列表
    @GET("/v1/payroll/getPayrollList")
    Observable<String> getPayrollList();

    // 获取单个工资条数据(传参时间（YYYYMM）)
    @GET("/v1/payroll/getPayrollDetail")
    Observable<String> getPayrollDetail(@Query("yearmo")String yearmo);

    // 是否已设置工资条密码
    @GET("/v1/payroll/hasPassword")
    Observable<String> hasPassword();

    // 校验工资条密码是否正确(传参输入密码)
    @POST("/v1/payroll/validatePassword")
    Observable<String> validatePassword(@Query("password") String password);

    // 设置工资条密码(传参输入密码两次)
    @POST("/v1/payroll/saveSalaryBillPassword")
    Observable<String> saveSalaryBillPassword(@Query("password") String password,@Query("passwordAgain") String passwordAgain);

    // 校验验证码是否正确(传参两个：验证码Id与验证码)
    @POST("/v1/payroll/validateVerifyCode")
    Observable<String> validateVerifyCode(@Query("codeId")String codeId,@Query("code")String code);

    // 考勤记录数据(传参年月)
    @GET("/v1/attendance/getAttendanceRecordList")
    Observable<String> getAttendanceRecordList(@Query("yearmo")Integer yearmo);


    /**
     * 用户考勤
     * @param longitude 经度
     * @param latitude 纬度
     * @param mac   标识符
     */
    @POST("/v2/attendance/sign")
    Observable<String> sign(@Query("longitude")double longitude, @Query("latitude")double latitude, @Query("mac")String mac);

    /**
     * 用户快速考勤
     */
    @POST("/v2/attendance/fastSign")
    Observable<String> fastSign(@Query("longitude")double longitude, @Query("latitude")double latitude, @Query("mac")String mac);

}
