/*
 * Base RxJava subscriber for API replies: subclasses supply onNext, completion is ignored, and
 * errors are logged under the "ApiCallback" tag unless onError is overridden.
 */
package com.client.xrxs.com.xrxsapp.api;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber for an API reply: the caller gives onNext (and may override onError). Completion
 * does nothing and an error is only logged.
 */
public abstract class ApiCallback<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("ApiCallback", "请求出错：" + e);
    }
}
