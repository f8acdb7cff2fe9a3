/*
 * Read-only id and display name of one notice tab, with no setters.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * One notice tab.
 */
public class TabListModel {

    protected String tabId;
    protected String tabName;

    public String getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }
}
