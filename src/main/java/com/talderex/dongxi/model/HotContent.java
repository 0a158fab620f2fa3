/*
 * Bundles the hot doulists and hot categories from one JSON response and passes both through a
 * Parcel in a fixed order.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HotContent implements Parcelable {
    @Expose
    @SerializedName("hot_doulists")
    public ResultSet<Doulist> hotDoulists;

    /**
     * Gson fills this from the hot_categories key and leaves it null if the key is absent.
     */
    @Expose
    @SerializedName("hot_categories")
    public ResultSet<Category> hotCategories;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match HotContent(Parcel): doulists first, then categories.
        dest.writeParcelable(hotDoulists, flags);
        dest.writeParcelable(hotCategories, flags);
    }

    public static Parcelable.Creator<HotContent> CREATOR = new Parcelable.Creator<HotContent>() {
        public HotContent createFromParcel(Parcel source) {
            return new HotContent(source);
        }

        public HotContent[] newArray(int size) {
            return new HotContent[size];
        }
    };

    private HotContent(Parcel in) {
        // readParcelable finds ResultSet.CREATOR through this loader; a field written as null
        // reads back as null.
        hotDoulists = in.readParcelable(ResultSet.class.getClassLoader());
        hotCategories = in.readParcelable(ResultSet.class.getClassLoader());
    }

    public HotContent (){
    }

    @Override
    public String toString() {
        return "HotContent{" +
                "hot_doulist='" + hotDoulists + '\'' +
                ", hot_category='" + hotCategories + '\'' +
                '}';
    }
}
