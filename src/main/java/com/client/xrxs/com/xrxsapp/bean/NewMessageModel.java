/*
 * Read-only message row of eleven strings with no setters or logic. Because type and detailType
 * are strings, readers compare them as text, for example "1" rather than 1.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * One entry of the new message list. type 0 is a notice/task/web message, 1 a feed message.
 */
public class NewMessageModel {

    protected String id;
    protected String type;
    protected String detailType;
    /**
     * Kept as raw text, so any structured data in it must be parsed by the reader.
     */
    protected String meta;
    protected String url;
    protected String title;
    protected String content;
    protected String time;
    protected String imageUrl;
    protected String feedId;
    protected String feedTitle;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDetailType() {
        return detailType;
    }

    public String getMeta() {
        return meta;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedTitle() {
        return feedTitle;
    }
}
