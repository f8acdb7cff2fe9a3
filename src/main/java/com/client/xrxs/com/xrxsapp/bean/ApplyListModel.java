/*
 * Read-only pair of strings with no setters, so only reflection-based parsing fills it.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * One apply type of the work tab: its name and the page that files it.
 */
public class ApplyListModel {
    protected String type;
    protected String link;

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
