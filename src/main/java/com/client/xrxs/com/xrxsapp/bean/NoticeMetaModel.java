/*
 * Read-only holder of a single notice id string.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * Meta of a notice feed item or message: the notice it opens.
 */
public class NoticeMetaModel {

    protected String noticeId;

    public String getNoticeId() {
        return noticeId;
    }
}
