/*
 * Read-only notice row whose only setter is setReadStatus, so a row already in a list can be
 * marked read in place. The flags are text, so compare them with "1" and not as booleans.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * One row of a notice list. Status flags are "0"/"1" strings.
 */
public class NoticeListItemModel {

    protected String noticeId;
    protected String title;
    protected String operateTime;
    protected String topStatus;
    protected String readStatus;
    protected String hasAttachment;

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public String getTopStatus() {
        return topStatus;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getHasAttachment() {
        return hasAttachment;
    }
}
