/*
 * Six read-only strings for a tile, with no setters or logic. Nothing here interprets type, link
 * or highlight, so the code that handles a tap must match the exact texts the server sends.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * One tile of the work tab. type picks what a tap opens; highlight is the badge text.
 */
public class FunctionMainModel {
    protected String highlight;
    protected String type;
    protected String icon;
    protected String info;
    protected String link;
    protected String title;

    public String getHighlight() {
        return highlight;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getInfo() {
        return info;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
