/*
 * Holds one tag with its support count and the current user's support flag, and flattens into a
 * Parcel so it can pass between screens. Setters let the count and the flag change in place. Field
 * order in writeToParcel and in the Parcel constructor has to match.
 */
package com.client.xrxs.com.xrxsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An impression tag on an employee. isAlreadySupport is "1" when the current user supports it.
 */
public class TagModel implements Parcelable {

    protected String id;
    protected String tagName;
    /**
     * An int, unlike the other fields, so it defaults to 0 when never set and is written with
     * writeInt.
     */
    protected int support;
    protected String isAlreadySupport;

    public TagModel() {
    }

    /**
     * Reads string, string, int, string, the same sequence writeToParcel writes; a mismatch reads
     * the wrong bytes into every later field.
     */
    protected TagModel(Parcel in) {
        id = in.readString();
        tagName = in.readString();
        support = in.readInt();
        isAlreadySupport = in.readString();
    }

    public static final Creator<TagModel> CREATOR = new Creator<TagModel>() {
        @Override
        public TagModel createFromParcel(Parcel in) {
            return new TagModel(in);
        }

        @Override
        public TagModel[] newArray(int size) {
            return new TagModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tagName);
        dest.writeInt(support);
        dest.writeString(isAlreadySupport);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public String getIsAlreadySupport() {
        return isAlreadySupport;
    }

    public void setIsAlreadySupport(String isAlreadySupport) {
        this.isAlreadySupport = isAlreadySupport;
    }
}
