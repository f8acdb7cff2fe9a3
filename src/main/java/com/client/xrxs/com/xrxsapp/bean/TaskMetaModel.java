/*
 * Holds a task's status and taskId as strings with getters only.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class TaskMetaModel {

    protected String status;
    protected String taskId;

    public String getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }




}
