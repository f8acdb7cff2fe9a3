/*
 * Holds one comment's fields as plain strings, with no parsing, checks or defaults. Six fields
 * have setters, so a comment can be built or edited in code. headImageUrl and time have only
 * getters, so they are set only by a subclass or by reflection, as a JSON mapper does.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * One comment of a feed (feed list and feed detail). replyPersonId/replyPersonName are set for a reply.
 */
public class CommentListModel {

    protected String commentId;
    protected String name;
    protected String employeeId;
    protected String content;
    protected String replyPersonId;
    protected String replyPersonName;
    protected String headImageUrl;
    /**
     * Kept as the text received; nothing here parses or formats it.
     */
    protected String time;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyPersonId() {
        return replyPersonId;
    }

    public void setReplyPersonId(String replyPersonId) {
        this.replyPersonId = replyPersonId;
    }

    public String getReplyPersonName() {
        return replyPersonName;
    }

    public void setReplyPersonName(String replyPersonName) {
        this.replyPersonName = replyPersonName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getTime() {
        return time;
    }
}
