/*
 * Holds the logged-in user's token, mobile and name; only the token can be read back here, while
 * mobile and name have setters only.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * The logged-in user as stored in the "userInfo" prefs.
 */
public class UserInfoModel {

    private String token;
    private String mobile;
    private String name;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }
}
