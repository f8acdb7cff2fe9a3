/*
 * Meta fields of a feed entry. getEmployeeId and getName return an empty string for null, while
 * getImageType and getNextSignTime return the raw field, which may be null.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class FeedMetaModel {

    protected String employeeId;
    protected String name;
    protected String imageType;
    protected String nextSignTime;

    public String getEmployeeId() {
        if(employeeId == null){
            return "";
        }else {
            return employeeId;
        }

    }

    public String getName() {
        if(name == null){
            return "";
        }else {
            return name;
        }

    }

    public String getImageType() {
        return imageType;
    }

    public String getNextSignTime() {
        return nextSignTime;
    }
}
