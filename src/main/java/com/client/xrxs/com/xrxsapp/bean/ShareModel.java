/*
 * Read-only fields describing shared content: avatar, name, employee id, feed id, icon, image
 * type, time, title, content and URL. Only getters are declared, so only subclasses or classes in
 * this package can write the protected fields, and any of them may be null.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class ShareModel {

    protected String avatar;
    protected String content;
    protected String employeeId;
    protected String feedId;
    protected String icon;
    protected String imageType;
    protected String name;
    protected String time;
    protected String title;
    protected String url;

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getIcon() {
        return icon;
    }

    public String getImageType() {
        return imageType;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

}
