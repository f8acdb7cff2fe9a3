/*
 * Read-only reply holder with no setters or constructor, so only reflection fills its fields; code
 * is an Integer, so it can be null rather than 0.
 */
package com.client.xrxs.com.xrxsapp.bean;

import android.support.v4.util.ArrayMap;

/**
 * Reply envelope {"code":0,"message":"…","data":{…}}. Code 0 is success and 2006 means not logged in.
 */
public class ApiResult {

    private Integer code;
    private String message;
    private ArrayMap<String, Object> data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayMap<String, Object> getData() {
        return data;
    }
}
