/*
 * Header holding a message and a picture string, both read and written through plain getters and
 * setters.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class MyteamDepartmentDetailHeaderModel {

    protected String msg;
    protected String msgPicture;

    public String getMsg() {
        return msg;
    }

    public String getMsgPicture() {
        return msgPicture;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgPicture(String msgPicture) {
        this.msgPicture = msgPicture;
    }
}
