/*
 * Read-only type key and display name of a dimension, both strings, with no setters.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * A dimension of the ability ranking: its type key and its tab title.
 */
public class DimensionTypeModel {
    protected String type;
    protected String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
