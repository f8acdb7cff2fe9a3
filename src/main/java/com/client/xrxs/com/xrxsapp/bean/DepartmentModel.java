/*
 * Read-only id and name of a department, both strings, with no setters.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * A department offered by the team pickers.
 */
public class DepartmentModel {
    protected String departmentId;
    protected String name;

    public String getDepartmentId() {
        return departmentId;
    }

    public String getName() {
        return name;
    }
}
