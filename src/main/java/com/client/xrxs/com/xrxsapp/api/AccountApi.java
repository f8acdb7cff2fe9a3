/*
 * Declares the Retrofit endpoints for account work: code-based login and logout, the two-step
 * mobile number change, own account info and mobile, avatar and upload address, talent labels with
 * likes, trial sign-up, and the payroll password code. Each method returns an Observable of the
 * raw response body, and the HTTP call is made only when that Observable is subscribed. Every
 * parameter, including those of POST methods, is sent in the URL query string, and a null String
 * value leaves its parameter out.
 */
package com.client.xrxs.com.xrxsapp.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Every path begins with a slash, so Retrofit resolves it from the host root of the base URL and
 * drops any path the base URL has.
 */
public interface AccountApi {


  /**
   * Parameter order is phone, codeId, code here but mobile, code, codeId in changeMobileStep1; all
   * are Strings, so a swapped argument still compiles and sends the wrong value.
   */
  @POST("/v1/user/login")
  Observable<String> login(@Query("mobile") String phone, @Query("codeId") String codeId, @Query("code") String code);

  // 手机登陆验证码
  @POST("/v1/code/sendLoginCode")
  Observable<String> sendVerifyCode(@Query("mobile") String mobile);

  // 更换账号-接收验证码
  @POST("/v1/code/sendModifyCode")
  Observable<String> sendModifyCode(@Query("mobile") String mobile);

  // 更换账号-接收验证码2
  @POST("/v1/code/sendModifyNewMobileCode")
  Observable<String> sendModifyNewMobileCode(@Query("mobile") String mobile);

  // 更换账号-验证码校验
  @POST("/v1/user/changeMobileStep1")
  Observable<String> changeMobileStep1(@Query("mobile") String mobile, @Query("code") String code, @Query("codeId") String codeId);

  // 更换账号-绑定新账号
  @POST("/v1/user/changeMobileStep2")
  Observable<String> changeMobileStep2(@Query("newMobile") String newMobile, @Query("newCode") String newCode, @Query("newCodeId") String newCodeId,
          @Query("tmpToken") String tmpToken);

  // 获取自己信息
  @GET("/v1/user/getAccountInfo")
  Observable<String> getAccountInfo();

  // 登出
  @POST("/v1/user/logout")
  Observable<String> logout(@Query("deviceToken") String token);

  // 更新头像
  @POST("/v1/user/updateAvatar")
  Observable<String> updateAvatar(@Query("avatar") String avatar);

  // 提交人材标签
  @POST("/v1/user/addLabel")
  Observable<String> addLabel(@Query("employeeId") String employeeId,@Query("json") String json);

  // 删除标签
  @POST("/v1/user/deleteLabel")
  Observable<String> deleteLabel(@Query("json") String json);

  // 获取人才标签
  @GET("/v1/user/getLabelOptions")
  Observable<String> getLabelOptions();


  // 标签点赞
  @POST("/v1/user/supportLabel")
  Observable<String> supportLabel(@Query("labelId") String labelId);

  // 标签取消点赞
  @POST("/v1/user/unSupportLabel")
  Observable<String> unSupportLabel(@Query("labelId") String labelId);

  // 获取上传地址
  @GET("/v1/user/getUploadUrl")
  Observable<String> getUploadUrl();


  // 申请试用
  @POST("/v1/user/startExperience")
  Observable<String> startExperience(@Query("companyName") String companyName,@Query("userName") String userName,
                              @Query("email") String email,@Query("city") String city,
                              @Query("cityCode") String cityCode,@Query("mobile") String mobile);

  // 发送工资条密码修改验证码
  @POST("/v1/code/sendPayrollModifyCode")
  Observable<String> sendPayrollModifyCode(@Query("mobile")String mobile);

  // 获取当前账号的手机号
  @GET("/v1/user/getMobile")
  Observable<String> getMobile();


}
