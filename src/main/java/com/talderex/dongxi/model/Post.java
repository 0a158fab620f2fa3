/*
 * Models a post tied to a story id, mapped from JSON by Gson. It is copied through a Parcel field
 * by field, in a fixed order shared by writeToParcel and Post(Parcel).
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post implements Parcelable {

    @Expose
    public String id;

    @Expose
    @SerializedName("story_id")
    public String storyId;

    @Expose
    public String text;

    @Expose
    public String url;

    @Expose
    public User author;

    /**
     * Primitive int counts default to 0 when the key is absent.
     */
    @Expose
    @SerializedName("useful_count")
    public int usefulCount;

    @Expose
    @SerializedName("comment_count")
    public int commentCount;

    @Expose
    @SerializedName("creation_time")
    public String creationTime;

    @Expose
    @SerializedName("update_time")
    public String update_time;

    /**
     * This is a primitive, so a missing JSON key leaves it false rather than null.
     */
    @Expose
    @SerializedName("is_voted_useful")
    public boolean isVotedUseful;

    /**
     * Public no-arg constructor for Gson and for callers; the Parcel constructor is private to
     * CREATOR.
     */
    public Post() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(storyId);
        dest.writeString(text);
        dest.writeString(url);
        // A null author is written as null and read back as null.
        dest.writeParcelable(author, flags);
        dest.writeInt(usefulCount);
        dest.writeInt(commentCount);
        dest.writeString(creationTime);
        dest.writeString(update_time);
        // Stored as one byte: 1 for true and 0 for false.
        dest.writeByte((byte) (isVotedUseful ? 1 : 0));
    }

    /**
     * Android rebuilds Post objects through this field, which it finds by the name CREATOR.
     */
    public static Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * Reads must follow the order of writeToParcel exactly; a mismatch shifts every later field.
     */
    private Post(Parcel in) {
        id = in.readString();
        storyId = in.readString();
        text = in.readString();
        url = in.readString();
        author = in.readParcelable(User.class.getClassLoader());
        usefulCount = in.readInt();
        commentCount = in.readInt();
        creationTime = in.readString();
        update_time = in.readString();
        // Any non-zero byte reads as true.
        isVotedUseful = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "Post{" +
                "id='" + id + '\'' +
                ", storyId='" + storyId + '\'' +
                ", text='" + text + '\'' +
                ", url='" + url + '\'' +
                ", author=" + author +
                ", usefulCount=" + usefulCount +
                ", commentCount=" + commentCount +
                ", creationTime='" + creationTime + '\'' +
                ", update_time='" + update_time + '\'' +
                ", is_voted_useful='" + isVotedUseful + '\'' +
                '}';
    }
}
