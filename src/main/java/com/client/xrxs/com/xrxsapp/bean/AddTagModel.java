/*
 * Mutable holder with getters and setters for both fields; a tag sets one of them, and the other
 * can stay null.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * A tag to add: either a typed name or the optionId of a recommended tag.
 */
public class AddTagModel {
    protected String name;
    protected String optionId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }
}
