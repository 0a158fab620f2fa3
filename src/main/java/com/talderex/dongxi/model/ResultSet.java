/*
 * Generic page of API results, holding count, start offset, total and the items, with Parcelable
 * support.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ResultSet<T> implements Parcelable {

    @Expose
    public int count;

    @Expose
    public int start;

    @Expose
    public int total;

    /**
     * Starts as an empty list, so a new set, or one read from a Parcel, has a list to fill.
     */
    @Expose
    public ArrayList<T> data = new ArrayList<T>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(start);
        dest.writeInt(total);
        // writeList tags each element's type, so items must be types that Parcel can write, such
        // as Parcelables.
        dest.writeList(data);
    }

    public static Parcelable.Creator<ResultSet> CREATOR = new Parcelable.Creator<ResultSet>() {
        public ResultSet createFromParcel(Parcel source) {
            return new ResultSet(source);
        }

        public ResultSet[] newArray(int size) {
            return new ResultSet[size];
        }
    };

    private ResultSet(Parcel in) {
        // Delegates to the no-arg constructor, which runs the field initializers, so data exists
        // before readList appends into it.
        this();
        count = in.readInt();
        start = in.readInt();
        total = in.readInt();
        in.readList(data, Story.class.getClassLoader());
    }

    public ResultSet() {}

    @Override
    public String toString() {
        return "ResultSet{" +
                "count=" + count +
                ", start=" + start +
                ", total=" + total +
                ", data=" + data +
                '}';
    }
}
