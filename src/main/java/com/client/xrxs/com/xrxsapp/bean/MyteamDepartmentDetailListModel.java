/*
 * Detail list section with content, type, title, icon URL, meta and a list of data rows. Unlike
 * content, type and the list, the open state, title and icon URL have setters.
 */
package com.client.xrxs.com.xrxsapp.bean;

import java.util.List;

public class MyteamDepartmentDetailListModel {

    protected String content;
    protected String type;
    protected String title;
    protected String iconUrl;
    protected MyteamDepartmentDetailMetaModel meta;
    protected List<MyteamDepartmentDetailData> dataList;
    /**
     * Defaults to false until setOpen changes it; dataList and meta stay null until filled.
     */
    protected boolean isOpen;

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public MyteamDepartmentDetailMetaModel getMeta() {
        return meta;
    }

    public List<MyteamDepartmentDetailData> getDataList() {
        return dataList;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
