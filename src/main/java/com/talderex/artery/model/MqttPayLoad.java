/*
 * Parcelable holder for a raw message string and the TargetAppInfo naming the package that should
 * receive it. The parcel holds the JData fields, then message, then target, so the Parcel
 * constructor must read in exactly the order writeToParcel writes.
 */
package com.talderex.artery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.artery.scope.model.JData;

public class MqttPayLoad extends JData implements Parcelable {
    public String message;
    public TargetAppInfo target;

    public static final Creator<MqttPayLoad> CREATOR = new Creator<MqttPayLoad>() {
        @Override
        public MqttPayLoad createFromParcel(Parcel source) {
            return new MqttPayLoad(source);
        }

        @Override
        public MqttPayLoad[] newArray(int size) {
            return new MqttPayLoad[size];
        }
    };

    public MqttPayLoad() {
    }

    public MqttPayLoad(Parcel in) {
        super(in);
        this.message = in.readString();
        // The TargetAppInfo class loader is needed to rebuild the nested parcelable.
        this.target = in.readParcelable(TargetAppInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.message);
        dest.writeParcelable(target, flags);
    }

    @Override
    public String toString() {
        return "MqttPayLoad{" +
                "message='" + message + '\'' +
                ", target=" + target +
                '}';
    }
}
