/*
 * Models a doulist as returned by the JSON API and used as one kind of feed entry through
 * FeedItem. Gson fills the @Expose fields, and FeedItemAdapter picks this class when feed_type
 * equals FEED_TYPE. The Parcelable methods copy every field through a Parcel in one fixed order,
 * so instances can be passed between Android components.
 */
package com.talderex.dongxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Doulist implements Parcelable, FeedItem {

    /**
     * FeedItemAdapter matches this against the JSON feed_type to pick this class.
     */
    public static final String FEED_TYPE = "doulist";

    /**
     * Gson builds objects through the public no-arg constructor, so this initializer runs first
     * and the value stays when the JSON has no fid.
     */
    @Expose
    @SerializedName("fid")
    private String feedId = "0"; // For convenience, set fid to 0 by default.

    @Expose
    @SerializedName("feed_type")
    private String feedType;

    @Expose
    @SerializedName("follows_count")
    public int followsCount;
    @Expose
    public String id;
    @Expose
    @SerializedName("is_subscribed")
    public Boolean isSubscribed;
    @Expose
    @SerializedName("items_count")
    public int itemsCount;
    @Expose
    public User owner;
    @Expose
    public PictureSet picture;
    @Expose
    public String ref;
    @Expose
    public String title;
    @Expose
    public String url;
    @Expose
    @SerializedName("desc")
    public String description;
    @Expose
    @SerializedName("update_time")
    public String updateTime;

    @Override
    public String toString() {
        return "Doulist{" +
                "feedId=" + feedId +
                ", feedType='" + feedType + '\'' +
                ", followsCount=" + followsCount +
                ", id='" + id + '\'' +
                ", isSubscribed=" + isSubscribed +
                ", itemsCount=" + itemsCount +
                ", owner=" + owner +
                ", picture=" + picture +
                ", ref='" + ref + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", decsription='" + description + '\'' +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedType() {
        return feedType;
    }

    /**
     * The FeedItem cover is simply the picture set from the JSON, which may be null.
     */
    public PictureSet getCoverPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public User getOwner() {
        return owner;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Keeps the text before the first space of updateTime: "A B" gives "A", a value with no space
     * comes back whole, and a null updateTime throws NullPointerException.
     */
    public String getUpdateDate() {
        String[] split = this.updateTime.split(" ");
        return split[0];
    }

    /**
     * Write order is the wire format and must stay in step with Doulist(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedId);
        dest.writeString(feedType);
        dest.writeInt(followsCount);
        dest.writeString(id);
        // writeValue is used rather than a primitive write, so a null isSubscribed is preserved.
        dest.writeValue(isSubscribed);
        dest.writeInt(itemsCount);
        dest.writeParcelable(owner, 0);
        dest.writeParcelable(picture, 0);
        dest.writeString(ref);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(updateTime);
    }

    public static Parcelable.Creator<Doulist> CREATOR = new Parcelable.Creator<Doulist>() {
        public Doulist createFromParcel(Parcel source) {
            return new Doulist(source);
        }

        public Doulist[] newArray(int size) {
            return new Doulist[size];
        }
    };

    private Doulist(Parcel in) {
        feedId = in.readString();
        feedType = in.readString();
        followsCount = in.readInt();
        id = in.readString();
        isSubscribed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        itemsCount = in.readInt();
        // Nested parcelables need a class loader that can find their CREATOR, so each uses its own
        // class's loader.
        owner = in.readParcelable(User.class.getClassLoader());
        picture = in.readParcelable(PictureSet.class.getClassLoader());
        ref = in.readString();
        title = in.readString();
        url = in.readString();
        description = in.readString();
        updateTime = in.readString();
    }

    public Doulist() {}
}
