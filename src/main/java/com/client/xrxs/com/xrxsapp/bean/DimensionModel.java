/*
 * Carries six strings for one dimension and flattens them into a Parcel and back. writeToParcel
 * and the Parcel constructor must use the same field order. CREATOR is what Android looks up to
 * rebuild single instances and arrays on the receiving side.
 */
package com.client.xrxs.com.xrxsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ability dimension with its score and icons. Parcelable, so lists of it travel in a Bundle.
 */
public class DimensionModel implements Parcelable {

    protected String score;
    protected String dimensionName;
    protected String smallIconUrl;
    protected String detailIconUrl;
    protected String bigIconUrl;
    protected String description;

    public DimensionModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field has to be added at the same
     * position in both methods, or every later field shifts.
     */
    protected DimensionModel(Parcel in) {
        score = in.readString();
        dimensionName = in.readString();
        smallIconUrl = in.readString();
        detailIconUrl = in.readString();
        bigIconUrl = in.readString();
        description = in.readString();
    }

    /**
     * Must stay public, static, final and named CREATOR, or Parcel cannot find it.
     */
    public static final Creator<DimensionModel> CREATOR = new Creator<DimensionModel>() {
        @Override
        public DimensionModel createFromParcel(Parcel in) {
            return new DimensionModel(in);
        }

        @Override
        public DimensionModel[] newArray(int size) {
            return new DimensionModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(score);
        dest.writeString(dimensionName);
        dest.writeString(smallIconUrl);
        dest.writeString(detailIconUrl);
        dest.writeString(bigIconUrl);
        dest.writeString(description);
    }

    public String getScore() {
        return score;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public String getDetailIconUrl() {
        return detailIconUrl;
    }

    public String getBigIconUrl() {
        return bigIconUrl;
    }

    public String getDescription() {
        return description;
    }
}
