/*
 * Holds the fields of a new listing, mapped to and from JSON by Gson with snake_case keys bound
 * through SerializedName, and carries them between Android components as a Parcelable.
 * writeToParcel writes the fields and the Parcel constructor reads them back in the same order, so
 * the two must change together.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Create implements Parcelable {

    @Expose
    public String title;

    @SerializedName("category_id")
    @Expose
    public String categoryId;

    @SerializedName("commodity_item_id")
    @Expose
    public String commodityItemId;

    @SerializedName("display_price")
    @Expose
    public String displayPrice;

    @SerializedName("is_new_item")
    @Expose
    public Boolean isNewItem;

    @Expose
    public List<String> pics;

    @SerializedName("pics_signatures")
    @Expose
    public List<String> picSignatures;

    @Override
    public String toString() {
        return "Creat{" +
                "title" + title +
                "'categoryId" + categoryId + '\'' +
                ",commodityItemId" + commodityItemId + '\'' +
                ",displayPrice" + displayPrice + '\'' +
                ",isNewItem" + isNewItem + '\'' +
                ",pics" + pics + '\'' +
                ",picSignatures" + picSignatures + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format and must match the reads in Create(Parcel) field for
        // field.
        dest.writeString(title);
        dest.writeString(categoryId);
        dest.writeString(commodityItemId);
        dest.writeString(displayPrice);
        // writeValue records a type tag, so a null isNewItem survives the round trip and comes
        // back as null.
        dest.writeValue(isNewItem);
        dest.writeList(pics);
        dest.writeList(picSignatures);
    }

    /**
     * Android finds this creator by reflection under the name CREATOR to rebuild Create objects
     * from a Parcel.
     */
    public static Parcelable.Creator<Create> CREATOR
            = new Parcelable.Creator<Create>() {
        public Create createFromParcel(Parcel in) {
            return new Create(in);
        }

        public Create[] newArray(int size) {
            return new Create[size];
        }
    };


    public Create(Parcel in) {
        title = in.readString();
        categoryId = in.readString();
        commodityItemId = in.readString();
        displayPrice = in.readString();
        // Read with readValue to mirror writeValue above; the cast yields null if null was
        // written.
        isNewItem = (Boolean) in.readValue(Boolean.class.getClassLoader());
        pics = new ArrayList<String>();
        pics = in.readArrayList(String.class.getClassLoader());
        picSignatures = new ArrayList<String>();
        picSignatures = in.readArrayList(String.class.getClassLoader());

    }

}
