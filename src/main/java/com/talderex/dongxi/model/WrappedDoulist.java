/*
 * Pairs a Doulist with its collects count from JSON and parcels both: the nested Doulist first,
 * through its own Parcelable support, then the count.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WrappedDoulist implements Parcelable {

    public static Creator<WrappedDoulist> CREATOR = new Creator<WrappedDoulist>() {
        public WrappedDoulist createFromParcel(Parcel source) {
            return new WrappedDoulist(source);
        }
        public WrappedDoulist[] newArray(int size) {
            return new WrappedDoulist[size];
        }
    };

    @Expose
    public Doulist doulist;

    @Expose
    @SerializedName("collects_count")
    public int collectsCounts;

    public WrappedDoulist() {
    }

    /**
     * Reads back in write order; the Doulist class loader lets the nested object's creator be
     * found.
     */
    private WrappedDoulist(Parcel in) {
        doulist = in.readParcelable(Doulist.class.getClassLoader());
        collectsCounts = in.readInt();
    }

    @Override
    public String toString() {
        return "WrappedDoulist{" +
                "doulist='" + doulist + '\'' +
                ", collectsCounts='" + collectsCounts + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are passed on to the nested Doulist write.
        dest.writeParcelable(doulist, flags);
        dest.writeInt(collectsCounts);
    }
}
