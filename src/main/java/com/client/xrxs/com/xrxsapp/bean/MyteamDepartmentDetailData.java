/*
 * One row of detail data: color, percent, title and value, each a string with only a getter.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class MyteamDepartmentDetailData {

    protected String color;
    protected String percent;
    protected String title;
    protected String value;

    public String getColor() {
        return color;
    }

    public String getPercent() {
        return percent;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
