/*
 * Groups search results into three ResultSets (shows, articles and doulists), all of one element
 * type T, and passes them through a Parcel.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class SearchResultSet<T> implements Parcelable {

    @Expose
    public ResultSet<T> shows;

    @Expose
    public ResultSet<T> articles;

    @Expose
    public ResultSet<T> doulists;

    public SearchResultSet() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match SearchResultSet(Parcel); null sets are written as null and read back as
        // null.
        dest.writeParcelable(shows, flags);
        dest.writeParcelable(articles, flags);
        dest.writeParcelable(doulists, flags);
    }

    public static Parcelable.Creator<SearchResultSet> CREATOR = new Parcelable.Creator<SearchResultSet>() {
        public SearchResultSet createFromParcel(Parcel source) {
            return new SearchResultSet(source);
        }

        public SearchResultSet[] newArray(int size) {
            return new SearchResultSet[size];
        }
    };

    private SearchResultSet(Parcel in) {
        // Each set is rebuilt by ResultSet's CREATOR, which is found through ResultSet's class
        // loader.
        shows = in.readParcelable(ResultSet.class.getClassLoader());
        articles = in.readParcelable(ResultSet.class.getClassLoader());
        doulists = in.readParcelable(ResultSet.class.getClassLoader());
    }
}
