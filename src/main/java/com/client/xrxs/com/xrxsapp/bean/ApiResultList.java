/*
 * Same shape as ApiResult except that data is a list holding one map per item; there are no
 * setters, and code can be null.
 */
package com.client.xrxs.com.xrxsapp.bean;

import android.support.v4.util.ArrayMap;

import java.util.List;

/**
 * Reply envelope of the list calls: {"code":0,"message":"…","data":[{…}]}.
 */
public class ApiResultList {

    private Integer code;
    private String message;
    private List<ArrayMap<String, Object>> data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ArrayMap<String, Object>> getData() {
        return data;
    }
}
