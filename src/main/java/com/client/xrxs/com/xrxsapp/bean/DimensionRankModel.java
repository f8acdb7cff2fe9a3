/*
 * Read-only name, rank and icon url for one dimension; rank is kept as text, so ordering by it
 * needs parsing first.
 */
package com.client.xrxs.com.xrxsapp.bean;

/**
 * An employee's rank in one ability dimension.
 */
public class DimensionRankModel {
    protected String name;
    protected String rank;
    protected String detailIconUrl;

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public String getDetailIconUrl() {
        return detailIconUrl;
    }
}
