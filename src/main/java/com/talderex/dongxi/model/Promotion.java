/*
 * Maps a promotion record from JSON keys to fields and copies it through a Parcel. The reading
 * constructor comes before writeToParcel in the class, but both must keep the same field order.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Promotion implements Parcelable {

    @Expose
    @SerializedName("fname")
    public String imageFileName;

    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    /**
     * layout, targetId and targetKind are ints, so absent keys leave them at 0.
     */
    @Expose
    @SerializedName("layout")
    public int layout;

    @Expose
    @SerializedName("target_id")
    public int targetId;

    @Expose
    @SerializedName("target_kind")
    public int targetKind;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("ref")
    public String ref;

    /**
     * Used by Gson and by callers; without it, Gson would allocate instances without running any
     * constructor.
     */
    public Promotion() {}

    /**
     * Reads in the order writeToParcel writes: file name, URL, the three ints, title, then ref.
     */
    private Promotion(Parcel in) {
        imageFileName = in.readString();
        imageUrl = in.readString();
        layout = in.readInt();
        targetId = in.readInt();
        targetKind = in.readInt();
        title = in.readString();
        ref = in.readString();
    }

    @Override
    public String toString() {
        return "Promotion{" +
                "imageFileName='" + imageFileName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", layout=" + layout +
                ", targetId=" + targetId +
                ", targetKind=" + targetKind +
                ", title='" + title + '\'' +
                ", ref='" + ref + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing this order without changing Promotion(Parcel) mixes up fields of the same type, for
     * example layout and targetId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeString(imageUrl);
        dest.writeInt(layout);
        dest.writeInt(targetId);
        dest.writeInt(targetKind);
        dest.writeString(title);
        dest.writeString(ref);
    }

    /**
     * The Parcelable machinery finds this creator by name to call the private constructor.
     */
    public static Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }

        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
