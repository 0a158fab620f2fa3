/*
 * A story category parsed from the API with Gson and handed between screens as a Parcelable.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A category of stories; a leaf has no children.
 */
public class Category implements Parcelable {

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public String picture;

    @Expose
    @SerializedName("is_leaf")
    public boolean isLeaf;

    public Category() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same position in both.
     */
    private Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        picture = in.readString();
        // The flag travels as an int, 1 or 0, and any non-zero value reads back as true.
        isLeaf = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(picture);
        dest.writeInt(isLeaf ? 1 : 0);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public String toString() {
        // picture is left out of this text.
        return "Category{id='" + id + "', name='" + name + "', isLeaf=" + isLeaf + '}';
    }
}
