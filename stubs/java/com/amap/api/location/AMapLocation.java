// Stand-in for AMap location (com.amap.api.location.AMapLocation): an android.location.Location
// with AMap's error code (0 = a fix), error text, city and city code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String city = "";

    /** A fix copied from the platform's location. */
    AMapLocation(Location location) {
        super(location);
    }

    /** No fix: the error code and why. */
    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    /** AMap's city (area) code; the platform has no source for it, so it stays "". */
    public String getCityCode() {
        return "";
    }
}
