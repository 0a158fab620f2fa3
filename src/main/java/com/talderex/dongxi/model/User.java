/*
 * User profile parsed from JSON through Gson annotations and carried between components as a
 * Parcelable. writeToParcel and the private parcel constructor walk the same fifteen fields in the
 * same order, so any change to one must be mirrored in the other. Booleans travel as single bytes
 * and the nullable Long id through writeValue, while every count is a plain int.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {

    public static Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Expose
    public String name;

    @Expose
    public String url;

    @Expose
    @SerializedName("is_suicide")
    public boolean isSuicide;

    @Expose
    public String avatar;

    @Expose
    public String uid;

    /**
     * Boxed Long, so an absent or null id stays null instead of becoming 0; Story passes it when
     * requesting the current user.
     */
    @Expose
    public Long id;

    @Expose
    @SerializedName("large_avatar")
    public String largeAvatar;

    @Expose
    @SerializedName("story_count")
    public int storyCount;

    @Expose
    @SerializedName("doulist_count")
    public int doulistCount;

    @Expose
    @SerializedName("likes_count")
    public int likesCount;

    @Expose
    @SerializedName("subscribe_count")
    public int subscribeCount;

    @Expose
    @SerializedName("is_following")
    public boolean isFollowing;

    @Expose
    @SerializedName("has_full_info")
    public boolean hasFullInfo;

    @Expose
    @SerializedName("gained_likes_count")
    public int gainedLikesCount;

    @Expose
    @SerializedName("gained_subscribe_count")
    public int gainedSubscribeCount;

    @Override
    public String toString() {
        return "User{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", isSuicide=" + isSuicide +
                ", avatar='" + avatar + '\'' +
                ", uid='" + uid + '\'' +
                ", id=" + id +
                ", largeAvatar='" + largeAvatar + '\'' +
                ", storyCount=" + storyCount +
                ", doulistCount=" + doulistCount +
                ", likesCount=" + likesCount +
                ", subscribeCount=" + subscribeCount +
                ", isFollowing=" + isFollowing +
                ", hasFullInfo=" + hasFullInfo +
                ", gainedLikesCount=" + gainedLikesCount +
                ", gainedSubscribeCount=" + gainedSubscribeCount +
                '}';
    }

    /**
     * Used by Gson and by callers building a User by hand; counts start at 0 and booleans at
     * false.
     */
    public User() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        // Each boolean is one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(isSuicide ? (byte) 1 : (byte) 0);
        dest.writeString(avatar);
        dest.writeString(uid);
        // writeValue tags the value with its type, which lets a null id survive the round trip
        // where writeLong could not hold null.
        dest.writeValue(id);
        dest.writeString(largeAvatar);
        dest.writeInt(storyCount);
        dest.writeInt(doulistCount);
        dest.writeInt(likesCount);
        dest.writeInt(subscribeCount);
        dest.writeByte(isFollowing ? (byte) 1 : (byte) 0);
        dest.writeByte(hasFullInfo ? (byte) 1 : (byte) 0);
        dest.writeInt(gainedLikesCount);
        dest.writeInt(gainedSubscribeCount);
    }

    private User(Parcel in) {
        name = in.readString();
        url = in.readString();
        isSuicide = in.readByte() != 0;
        avatar = in.readString();
        uid = in.readString();
        // readValue returns Object, so the cast to Long is required; it yields null when null was
        // written.
        id = (Long) in.readValue(Long.class.getClassLoader());
        largeAvatar = in.readString();
        storyCount = in.readInt();
        doulistCount = in.readInt();
        likesCount = in.readInt();
        subscribeCount = in.readInt();
        isFollowing = in.readByte() != 0;
        hasFullInfo = in.readByte() != 0;
        gainedLikesCount = in.readInt();
        gainedSubscribeCount = in.readInt();
    }

}
