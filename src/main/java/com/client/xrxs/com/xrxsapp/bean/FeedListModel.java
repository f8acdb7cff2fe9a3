/*
 * Data holder for one feed entry: text, images, link, type tags, support and favorite state, a
 * view count, and lists of supporters and comments. It also carries a flag for showing the sign-in
 * success animation. Counts and yes/no values such as supportCount, isSupport and isFavorite are
 * kept as strings, and both lists stay null until set.
 */
package com.client.xrxs.com.xrxsapp.bean;

import java.util.List;

public class FeedListModel {

    protected String content;
    protected String detailType;
    protected String feedId;
    protected String headImageUrl;
    protected String meta;
    protected String supportCount;
    protected String isSupport;
    protected String isFavorite;
    protected List<SupportListModel> supportModelList;
    protected String thumbnail;
    protected String time;
    protected String title;
    protected String type;
    protected String url;
    protected List<CommentListModel> commentModelList;

    /**
     * viewCount and pageTime have getters but no setters here; subclasses or classes in this
     * package can write these protected fields.
     */
    protected String viewCount;
    /**
     * A primitive that reads as 0 when never written.
     */
    protected long pageTime;

    //签到成功动画

    protected boolean showSignResultAnimation;

    public String getViewCount() {
        return viewCount;
    }

    /**
     * Autoboxes the primitive field, so the result is never null; an unset field gives 0L.
     */
    public Long getPageTime() {
        return pageTime;
    }



    public String getContent() {
        return content;
    }

    public String getDetailType() {
        return detailType;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getMeta() {
        return meta;
    }


    public String getIsSupport() {
        return isSupport;
    }

    public String getSupportCount() {
        return supportCount;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public List<SupportListModel> getSupportModelList() {
        return supportModelList;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public List<CommentListModel> getCommentModelList() {
        return commentModelList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setIsSupport(String isSupport) {
        this.isSupport = isSupport;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setSupportCount(String supportCount) {
        this.supportCount = supportCount;
    }

    public void setSupportModelList(List<SupportListModel> supportModelList) {
        this.supportModelList = supportModelList;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCommentModelList(List<CommentListModel> commentModelList) {
        this.commentModelList = commentModelList;
    }

    /**
     * False until setShowSignResultAnimation(true) is called; nothing else in this class changes
     * it.
     */
    public boolean isShowSignResultAnimation() {
        return showSignResultAnimation;
    }

    public void setShowSignResultAnimation(boolean showSignResultAnimation) {
        this.showSignResultAnimation = showSignResultAnimation;
    }
}
