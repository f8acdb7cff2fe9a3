/*
 * Holds one string field, unusual, exposed through a getter only.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class MyteamDepartmentDetailMetaModel {

    protected String unusual;

    public String getUnusual() {
        return unusual;
    }
}
