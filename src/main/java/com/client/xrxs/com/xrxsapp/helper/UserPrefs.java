/*
 * Reads and writes the private userInfo SharedPreferences through the application instance:
 * getUserInfo builds a UserInfoModel from the stored token, mobile and name, and putPref writes
 * any String entry into the same file.
 */
package com.client.xrxs.com.xrxsapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.client.xrxs.com.xrxsapp.app.XrxsApplicaiton;
import com.client.xrxs.com.xrxsapp.bean.UserInfoModel;
import com.client.xrxs.com.xrxsapp.exception.UnLoginException;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;

public class UserPrefs {

    public static UserInfoModel getUserInfo() {
        XrxsApplicaiton instance = XrxsApplicaiton.getInstance();
        SharedPreferences sp = instance.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // With no stored token the default is null; when DeviceInfo.isEmptyOrNull accepts the
        // value, UnLoginException is thrown and no model is built.
        String token = sp.getString("token", null);

        if(DeviceInfo.isEmptyOrNull(token)) {
            throw new UnLoginException("未登录");
        }

        UserInfoModel userInfo = new UserInfoModel();
        // A missing mobile or name falls back to an empty string.
        userInfo.setMobile(sp.getString("mobile", ""));
        userInfo.setName(sp.getString("name", ""));
        userInfo.setToken(token);

        return userInfo ;
    }

    public static boolean putPref (String key, String value){
        XrxsApplicaiton instance = XrxsApplicaiton.getInstance();
        SharedPreferences sp = instance.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes to storage on the calling thread and returns whether the write succeeded.
        return editor.commit();
    }
}
