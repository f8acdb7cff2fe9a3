/*
 * Base class for screen presenters. It holds the host activity and a single ApiCallback, and turns
 * an Rx request into calls on that callback, tagged with a request code the caller chooses.
 * sendRequest checks the network and subscribes through ApiResponseHandler with login handling. It
 * then maps the server result code to onSuccess or onFailure and shows a centered toast, except
 * for listed codes. sendListRequest does the same for list results, shows no toasts and reports
 * through onListLoaded.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;

import com.log.Logger;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.bean.ApiResultList;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.state.PresenterBase;
import com.client.xrxs.com.xrxsapp.util.AppUtils;

import rx.Observable;

public abstract class BasePresenter extends PresenterBase {
    /**
     * Public so subclasses can use the host for views, intents and toasts.
     */
    public Activity activity;
    private ApiCallback callback;

    public BasePresenter(Activity activity){
        this.activity = activity;
        // onInit runs inside this constructor, before the subclass constructor body and its field
        // initializers. So constructor arguments such as an id are not yet assigned there, and a
        // subclass field with an initializer would overwrite what onInit stored.
        onInit();
    }

    public abstract void onInit();

    /**
     * Every result goes to this one callback, and a later call replaces the earlier one. It must
     * be set before any request, because every path below calls it.
     */
    public void setCallback(ApiCallback callback){
        this.callback = callback;
    }

    /**
     * Offline gives onFailure with code 9999 and no network call. Result code 0 gives onSuccess,
     * any other code gives onFailure, and a stream error or a thrown exception gives onError.
     */
    public void sendRequest(Observable<String> request, final int httpCode){
        Logger.logTagged("Dev", "httpCode:" + httpCode);
        if(AppUtils.isNetworkConnected(activity)){
            try {
                ApiResponseHandler.subscribeWithLogin(request,activity, new com.client.xrxs.com.xrxsapp.api.ApiCallback() {
                    public void handleResult(final ApiResult response) {
                        if (response.getCode() == 0) {
                            callback.onSuccess(httpCode, response.getData());
                        } else {
                            Logger.logError("请求失败,code:" + response.getCode() + ",message:" + response.getMessage());
                            // these requests fail without a toast
                            if (httpCode != 10010 &&
                                    httpCode != 10039 &&
                                    httpCode != 10046 &&
                                    httpCode != 10042 &&
                                    httpCode != 10027) {
                                // Request 10032 gets a fixed prefix before the server message.
                                // Every other code that still shows a toast shows the message as
                                // it is.
                                if (httpCode == 10032) {
                                    Toasts.makeCenteredToast("评论失败，" + response.getMessage(),activity).show();
                                } else {
                                    Toasts.makeCenteredToast(response.getMessage(), activity).show();
                                }
                            }
                            callback.onFailure(httpCode, response.getCode(), response.getMessage());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        Logger.logException("异常：" + (e.getMessage() == null ? "" : e.getMessage()));
                        // This list lacks 10010, so a stream error on request 10010 still shows a
                        // toast, though its failures do not.
                        if(httpCode != 10039 &&
                                httpCode != 10046 &&
                                httpCode != 10042 &&
                                httpCode != 10027){
                            Toasts.makeCenteredToast("网络开小差了，请稍候重试",activity).show();
                        }
                        callback.onError(httpCode, e);
                    }

                    @Override
                    public void onNext(Object o) {
                        // handleResult is a plain method of this anonymous class, reached only
                        // from here after the cast to ApiResult.
                        handleResult((ApiResult) o);
                    }
                });
            } catch (Exception e) {
                // Only exceptions thrown while subscribing land here, and they reach onError
                // without a toast.
                callback.onError(httpCode, e);
            }
        } else {
            // Offline, requests 10033, 10034 and 10036 skip the toast. Every request still gets
            // onFailure with code 9999, and nothing is subscribed.
            if(httpCode != 10033 &&
                    httpCode != 10034 &&
                    httpCode != 10036){
                Toasts.makeCenteredToast("无网络连接", activity).show();
            }
            callback.onFailure(httpCode, 9999, "无网络连接");
        }
    }

    /**
     * Follows sendRequest for list results. Code 0 passes the data list to onListLoaded and other
     * codes go to onFailure. No toast is shown on any path, offline included.
     */
    public void sendListRequest(Observable<String> request, final int httpCode){
        if(AppUtils.isNetworkConnected(activity)){
            try {
                ApiResponseHandler.subscribeListWithLogin(request, activity, new com.client.xrxs.com.xrxsapp.api.ApiCallback() {
                    public void handleResult(final ApiResultList response) {
                        if (response.getCode() == 0) {
                            callback.onListLoaded(httpCode, response.getData());
                        } else {
                            Logger.logError("请求失败,code:" + response.getCode() + ",message:" + response.getMessage());
                            callback.onFailure(httpCode, response.getCode(), response.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((ApiResultList) o);
                    }
                });
            } catch (Exception e) {
                Logger.logException("调用出错：" + (e.getMessage() == null ? "" : e.getMessage()));
                callback.onError(httpCode, e);
            }
        } else {
            callback.onFailure(httpCode, 9999, "无网络连接");
        }
    }
}
