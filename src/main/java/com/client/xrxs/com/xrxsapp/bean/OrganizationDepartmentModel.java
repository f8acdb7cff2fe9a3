/*
 * Read-only department record holding name, orgId and employeeNum as private strings, exposed only
 * through getters.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class OrganizationDepartmentModel {

    private String name;
    private String orgId;
    private String employeeNum;

    public String getName() {
        return name;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getEmployeeNum() {
        return employeeNum;
    }

}
