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

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayMap<String, Object> getData() {
        return data;
    }

    public void setData(ArrayMap<String, Object> data) {
        this.data = data;
    }
}
