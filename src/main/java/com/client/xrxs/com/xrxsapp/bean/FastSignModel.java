/*
 * Holds the next sign time; the getter returns an empty string instead of null.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class FastSignModel {

    private String nextSignTime;

    public String getNextSignTime() {
        if(nextSignTime == null){
            return "";
        }else {
            return nextSignTime;
        }
    }
}
