/*
 * Read-only optionId and name of a suggested tag, with no setters.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * A recommended tag option.
 */
public class RecommendTagModel {
    protected String optionId;
    protected String name;

    public String getOptionId() {
        return optionId;
    }

    public String getName() {
        return name;
    }
}
