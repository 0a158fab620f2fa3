/*
 * Token record for one user, filled from a token response JSON or from stored values, and passed
 * between Android components as a Parcelable. create holds the wall-clock milliseconds at which
 * the object was made.
 */
package com.talderex.volley.toolbox;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * AuthToken
 */
public class Session implements Parcelable {

    public long userId;

    public String accessToken;
    public String refreshToken;

    public long expiresIn;
    public long create;

    public Session() {
        // Set on every new Session, including one built from JSON. The Parcel constructor skips
        // this and restores the stored value instead.
        create = System.currentTimeMillis();
    }

    public Session(JSONObject json) {
        this();

        // optLong and optString fall back to 0 or null when a key is missing, so a response
        // without access_token still gives a Session.
        this.userId = json.optLong("douban_user_id", 0);
        this.accessToken = json.optString("access_token", null);
        this.refreshToken = json.optString("refresh_token", null);
        this.expiresIn = json
                .optLong("expires_in", 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in Session(Parcel): userId, accessToken,
        // refreshToken, expiresIn, create. Changing one side alone corrupts every field after the
        // change.
        dest.writeLong(userId);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeLong(expiresIn);
        dest.writeLong(create);
    }

    public Session(Parcel in) {
        userId = in.readLong();
        accessToken = in.readString();
        refreshToken = in.readString();
        expiresIn = in.readLong();
        create = in.readLong();
    }

    public static Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    @Override
    public String toString() {
        return "Session{" +
                "userId=" + userId +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", create=" + create +
                '}';
    }
}
