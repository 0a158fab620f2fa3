/*
 * Holds the JSON reply to a picture upload, a numeric result under "r" and the picture id under
 * "pid", and can be carried in a Parcel.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadPictureResponce implements Parcelable {

    @Expose
    @SerializedName("r")
    int response;

    @Expose
    @SerializedName("pid")
    String id;

    /**
     * Returns the raw "r" value as parsed; no meaning is assigned to it here.
     */
    public int getResponse() {
        return response;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {return 0;}

    public static final Parcelable.Creator<UploadPictureResponce> CREATOR = new Parcelable.Creator<UploadPictureResponce>() {
        @Override
        public UploadPictureResponce createFromParcel(Parcel in) {
            return new UploadPictureResponce(in);
        }

        @Override
        public UploadPictureResponce[] newArray(int size) {
            return new UploadPictureResponce[size];
        }
    };

    /**
     * Reads the int result and then the id string, the order writeToParcel writes them; the two
     * must stay in step.
     */
    public UploadPictureResponce(Parcel in) {
        response = in.readInt();
        id  = in.readString();
    }

    public String toString() {
        return "UploadPicture{" +
                "response='" + response + '\'' +
                "id='" + id + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(response);
        dest.writeString(id);
    }
}
