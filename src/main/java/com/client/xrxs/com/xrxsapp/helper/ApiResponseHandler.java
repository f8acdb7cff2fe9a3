/*
 * Runs a Retrofit Observable of a raw body and hands the parsed result to a caller's Subscriber.
 * The request and the JSON parse into ApiResult or ApiResultList run on the io scheduler, then
 * observeOn moves the filter and the Subscriber onto the Android main thread. The two login
 * variants, on code 2006, open LoginActivity for result from the given Activity; in every method
 * the filter lets each result through, so the Subscriber still gets it and must check the code
 * itself.
 */
package com.client.xrxs.com.xrxsapp.helper;

import android.app.Activity;
import android.content.Intent;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.LoginActivity;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.bean.ApiResultList;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * API的响应处理器
 */

public class ApiResponseHandler {


    /**
     * Opens login only when activity is non-null and AppManager reports no login, and sets
     * AppManager.loginStarting to true first; nothing in this class sets it back.
     */
    public static void subscribeWithLogin(Observable<String> observable, final Activity activity, final Subscriber subscriber){
        // subscribeOn puts the subscription, and so the request and the map step, on an io thread;
        // observeOn sits before filter, so the Activity launch runs on the main thread.
        observable
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ApiResult>() {
                    @Override
                    public ApiResult call(String s) {
                        com.a.a.a("json", s);
                        // The anonymous TypeReference subclass keeps the target type for Jackson
                        // at runtime; anything the parse throws reaches the Subscriber's onError
                        // instead of onNext.
                        return JsonUtils.fromJsonWithType(s, new TypeReference<ApiResult>() {});
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ApiResult, Boolean>() {
                    @Override
                    public Boolean call(ApiResult apiResult) {
                        if(apiResult.getCode().equals(2006)){ // 未登陆，跳登陆页面
                            if (activity != null && !AppManager.getInstance().isLogin()) {
                                AppManager.getInstance().loginStarting = true;
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivityForResult(intent, 9999);
                                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
                            }
                            // Both branches return true, so a 2006 result still reaches onNext
                            // after the login screen is started.
                            return true;
                        }
                        return true;
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * Same pipeline without login handling: the filter passes every result unchanged.
     */
    public static void subscribe(Observable<String> observable, final Subscriber subscriber){
        observable
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ApiResult>() {
                    @Override
                    public ApiResult call(String s) {
                        com.a.a.a(s);
                        return JsonUtils.fromJsonWithType(s, new TypeReference<ApiResult>() {});
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ApiResult, Boolean>() {
                    @Override
                    public Boolean call(ApiResult apiResult) {
                        return true;
                    }
                })
                .subscribe(subscriber);
    }


    /**
     * Unlike subscribeWithLogin, this opens login on every 2006 result while activity is non-null,
     * without checking AppManager.isLogin or setting loginStarting.
     */
    public static void subscribeListWithLogin(Observable<String> observable, final Activity activity, final Subscriber subscriber){
        observable
                .subscribeOn(Schedulers.io())
                .map(new Func1<String,  ApiResultList>() {
                    @Override
                    public ApiResultList call(String s) {

                        com.a.a.a(s);
                        return JsonUtils.fromJsonWithType(s, new TypeReference<ApiResultList>() {});
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ApiResultList, Boolean>() {
                    @Override
                    public Boolean call(ApiResultList apiResult) {
                        if(apiResult.getCode().equals(2006)){ // 未登陆，跳登陆页面
                            if (activity != null) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                // Request code 9999 comes back in the Activity's onActivityResult
                                // for this launch.
                                activity.startActivityForResult(intent, 9999);
                                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
                            }
                            return true;
                        }
                        return true;
                    }
                })
                .subscribe(subscriber);
    }

}
