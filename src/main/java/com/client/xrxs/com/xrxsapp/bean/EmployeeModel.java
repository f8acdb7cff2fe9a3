/*
 * Read-only employee row with five string fields and no setters; score is text too, so sorting or
 * arithmetic on it needs parsing by the caller.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * An employee row of the team, rank and search lists.
 */
public class EmployeeModel {
    protected String employeeId;
    protected String name;
    protected String headImageUrl;
    protected String departmentName;
    protected String score;

    public String getEmployeeId() {
        return employeeId;
    }

    public String getName() {
        return name;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getScore() {
        return score;
    }
}
