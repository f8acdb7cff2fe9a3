package com.client.xrxs.com.xrxsapp.callback;

import android.support.v4.util.ArrayMap;

import java.util.List;

/**
 *  request result callback
 */
public interface ApiCallback {

    /**
     * callback method when success
     *
     * @param requestId
     * @param params
     */
    void onSuccess(int requestId, ArrayMap<String, Object> params);


    /**
     * callback method when failed
     *
     * @param requestId
     * @param code
     * @param message
     */

    void onFailure(int requestId, Integer code, String message);

    /**
     * callback method when error
     *
     * @param requestId
     * @param throwable
     */
    void onError(int requestId, Throwable throwable);


    /**
     * callback method when list loaded
     *
     * @param requestId
     * @param list
     */

    void onListLoaded(int requestId, List list);



}
