/*
 * Holds one task's data in nine nullable fields that are only read through getters. With no
 * setters or constructor, the fields can be set only by code in this package or a subclass, since
 * they are protected.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class TaskModel {
    protected String avatar;
    protected String description;
    /**
     * isDirector and isLate are Integer rather than boolean, so each may be null as well as any
     * number.
     */
    protected Integer isDirector;
    protected Integer isLate;
    protected String name;
    protected Integer percent;
    protected Integer publishTime;
    protected String taskId;
    protected Integer time;

    public String getAvatar() {
        return avatar;
    }

    public String getDescription() {
        return description;
    }

    public Integer getIsDirector() {
        return isDirector;
    }

    public Integer getIsLate() {
        return isLate;
    }

    public String getName() {
        return name;
    }

    public Integer getPercent() {
        return percent;
    }

    public Integer getPublishTime() {
        return publishTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public Integer getTime() {
        return time;
    }
}
