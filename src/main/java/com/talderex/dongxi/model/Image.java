/*
 * Holds one image URL and its pixel size as a two-element list, with Parcelable support.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Image implements Parcelable {

    @Expose
    public String url;

    @Expose
    public List<Integer> size;

    public Image() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * size is read as [width, height], so [640, 480] gives 640 here and 480 in height(). A list of
     * any other length gives 0, and a null list throws NullPointerException.
     */
    public int width() {
        return size.size() == 2 ? size.get(0) : 0;
    }

    public int height() {
        return size.size() == 2 ? size.get(1) : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // writeList records each Integer with its type tag so that readList can restore it.
        dest.writeList(size);
    }

    public static Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    private Image(Parcel in) {
        url = in.readString();
        size = new ArrayList<Integer>();
        // readList appends into the list it is given, so the list must exist first.
        in.readList(size, Image.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "Image{" +
                "url='" + url + '\'' +
                ", size=" + size +
                '}';
    }
}
