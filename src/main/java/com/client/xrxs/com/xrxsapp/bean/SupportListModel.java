/*
 * Holds one person's name, id and picture url as strings, with a setter for each, so rows can be
 * built in code as well as parsed from a reply.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * One colleague who liked a feed, or viewed a shared article.
 */
public class SupportListModel {

    protected String name;
    protected String employeeId;
    protected String headImageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }
}
