/*
 * Organization entry carrying a name, ids, an employee count, an avatar, a parent id and a checked
 * flag. It is Parcelable so it can travel in Intents and Bundles.
 */
package com.client.xrxs.com.xrxsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrganizationItemModel implements Parcelable {

    private String name;
    private String orgId;
    private String employeeNum;
    private String employeeId;
    private String avatar;
    private boolean isChecked;
    private String parentId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getEmployeeNum() {
        return employeeNum;
    }

    public void setEmployeeNum(String employeeNum) {
        this.employeeNum = employeeNum;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match createFromParcel exactly: name, orgId, employeeNum, employeeId,
     * avatar, parentId, then the checked flag as a byte (1 for true, 0 for false). Adding or
     * reordering a field on one side without the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(orgId);
        out.writeString(employeeNum);
        out.writeString(employeeId);
        out.writeString(avatar);
        out.writeString(parentId);
        out.writeByte((byte) (isChecked ? 1 : 0));
    }

    /**
     * Parcelable requires this public static CREATOR field to rebuild instances from a parcel.
     */
    public static final Creator<OrganizationItemModel> CREATOR
            = new Creator<OrganizationItemModel>() {
        @Override
        public OrganizationItemModel createFromParcel(Parcel in) {
            OrganizationItemModel cardModel = new OrganizationItemModel();
            cardModel.setName(in.readString());
            cardModel.setOrgId(in.readString());
            cardModel.setEmployeeNum(in.readString());
            cardModel.setEmployeeId(in.readString());
            cardModel.setAvatar(in.readString());
            cardModel.setParentId(in.readString());
            // Any nonzero byte reads as checked, so the 1 written by writeToParcel restores true.
            cardModel.setChecked(in.readByte() != 0);
            return cardModel;
        }

        @Override
        public OrganizationItemModel[] newArray(int size) {
            return new OrganizationItemModel[size];
        }
    };
}
