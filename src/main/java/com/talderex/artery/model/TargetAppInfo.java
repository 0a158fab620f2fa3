/*
 * Names the app a message is meant for: its package, class name and class type. It can be built
 * from the JSON keys app_package_name, app_class_name and app_class_type, or from a Parcel. The
 * parcel holds the JData fields, then className, classType and packageName, and the Parcel
 * constructor must keep the same order as writeToParcel.
 */
package com.talderex.artery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.artery.scope.model.JData;

import org.json.JSONObject;

public class TargetAppInfo extends JData implements Parcelable {
    public String classType, className, packageName;

    public static final Creator<TargetAppInfo> CREATOR = new Creator<TargetAppInfo>() {
        @Override
        public TargetAppInfo createFromParcel(Parcel source) {
            return new TargetAppInfo(source);
        }

        @Override
        public TargetAppInfo[] newArray(int size) {
            return new TargetAppInfo[size];
        }
    };

    public TargetAppInfo() {

    }

    public TargetAppInfo(Parcel in) {
        super(in);
        this.className = in.readString();
        this.classType = in.readString();
        this.packageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.className);
        dest.writeString(this.classType);
        dest.writeString(this.packageName);
    }

    public TargetAppInfo(JSONObject jsonObject) {
        // optString returns "" for absent keys, so no field is null on this path; the JData fields
        // are not filled from the JSON.
        this.className = jsonObject.optString("app_class_name");
        this.classType = jsonObject.optString("app_class_type");
        this.packageName = jsonObject.optString("app_package_name");
    }

    @Override
    public String toString() {
        return "TargetAppInfo, {" +
                "app_package_name:" + packageName +
                ", app_class_name:" + className +
                ", app_class_type:" + classType +
                "}";
    }
}
