/*
 * Employee search result with a name, id and avatar, plus a selection flag that starts false.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class SearchEmployeeModel {

    protected String name;
    protected String employeeId;
    protected String avatar;
    /**
     * Changed only by setChecked or changeChecked.
     */
    protected boolean isChecked;

    public String getName() {
        return name;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Flips the checked flag, so two calls restore the original state.
     */
    public void changeChecked() {
        isChecked = !isChecked;
    }

}
