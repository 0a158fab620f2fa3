/*
 * Story feed entry, mapped from JSON through Gson annotations, passed between Android components
 * as a Parcelable, and exposed to feed code through the FeedItem accessors. The parcel constructor
 * and writeToParcel share one fixed field order, so the two must always change together. like and
 * unlike hand an API request to the given activity and then update isLiked and likesCount locally,
 * without waiting for the reply. A non-null reply leads to onLikeStatusChanged, which requests the
 * signed-in user by id and posts the returned profile on the application's event bus.
 */
package com.talderex.dongxi.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.event.ProfileRefreshedEvent;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

public class Story implements Parcelable, FeedItem {
    /**
     * Literal feed type name for stories; getFeedType returns the parsed feedType field, not this
     * constant.
     */
    public static final String FEED_TYPE = "story";

    /**
     * Rebuilds a Story through the private parcel constructor; newArray only allocates the typed
     * array Android needs for parcelled arrays.
     */
    public static Creator<Story> CREATOR = new Creator<Story>() {
        public Story createFromParcel(Parcel source) {
            return new Story(source);
        }
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    /**
     * Sent with ref in the like and unlike requests to name this story.
     */
    @Expose
    public String id;

    @Expose
    public String title;

    @Expose
    public String url;

    /**
     * Starts as "0", so a story built with the no-arg constructor or parsed from JSON without an
     * "fid" key still reports a feed id; Gson keeps this initial value because the class has a
     * no-arg constructor.
     */
    @Expose
    @SerializedName("fid")
    private String feedId = "0";

    @Expose
    @SerializedName("feed_type")
    private String feedType;

    @Expose
    @SerializedName("platform_name")
    public String platformName;

    @Expose
    @SerializedName("ref")
    public String ref;

    @Expose
    public String text;

    @Expose
    public String price;

    @Expose
    @SerializedName("share_reason")
    public String shareReason;

    @Expose
    @SerializedName("likes_count")
    public int likesCount;

    @Expose
    public User author;

    @Expose
    @SerializedName("posts_count")
    public int postsCount;

    @Expose
    @SerializedName("collects_count")
    public int collectsCount;

    /**
     * Ordered list whose first entry serves as the cover and as the source for getPictureUrl.
     */
    @Expose
    public List<PictureSet> pictures;

    @Expose
    @SerializedName("purchase_url")
    public String purchaseUrl;

    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    @Expose
    @SerializedName("is_liked")
    public boolean isLiked;

    @Expose
    @SerializedName("subscribe_source_id")
    public String subscibeSourceId;

    @Expose
    @SerializedName("subscribe_source_title")
    public String subscibeSourceTitle;

    @Expose
    @SerializedName("creation_time")
    public String creationTime;

    /**
     * Asks the first PictureSet for the picture suited to the given context and returns its url;
     * with three sets only index 0 is used, and an empty list gives null.
     */
    public String getPictureUrl(Context context) {
        return (pictures.size() > 0 ? pictures.get(0).getSuitablePicture(context).url : null);
    }

    /**
     * Lets Gson create instances, which also keeps field initialisers such as the feedId default.
     */
    public Story() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added or moved in only
     * one of the two methods misaligns every later read.
     */
    private Story(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        feedId = in.readString();
        feedType = in.readString();
        platformName = in.readString();
        ref = in.readString();
        text = in.readString();
        price = in.readString();
        shareReason = in.readString();
        likesCount = in.readInt();
        // author is a nested Parcelable, so the User class loader is passed to locate its CREATOR.
        author = in.readParcelable(User.class.getClassLoader());
        postsCount = in.readInt();
        collectsCount = in.readInt();
        // readList appends into an existing list, so an empty one is created first.
        pictures = new ArrayList<PictureSet>(0);
        in.readList(pictures, PictureSet.class.getClassLoader());
        purchaseUrl = in.readString();
        isLiked = in.readByte() != 0;
        subscibeSourceId = in.readString();
        subscibeSourceTitle = in.readString();
        creationTime = in.readString();
    }

    @Override
    public String toString() {
        return "Story{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", feedId=" + feedId +
                ", feedType='" + feedType + '\'' +
                ", platformName='" + platformName + '\'' +
                ", ref='" + ref + '\'' +
                ", text='" + text + '\'' +
                ", price='" + price + '\'' +
                ", shareReason='" + shareReason + '\'' +
                ", likesCount=" + likesCount +
                ", author=" + author +
                ", postsCount=" + postsCount +
                ", collectsCount=" + collectsCount +
                ", pictures=" + pictures +
                ", purchaseUrl='" + purchaseUrl + '\'' +
                ", isLiked=" + isLiked +
                ", subscibeSourceId='" + subscibeSourceId + '\'' +
                ", subscibeSourceTitle='" + subscibeSourceTitle + '\'' +
                ", creationTime='" + creationTime + '\'' +
                '}';
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(feedId);
        dest.writeString(feedType);
        dest.writeString(platformName);
        dest.writeString(ref);
        dest.writeString(text);
        dest.writeString(price);
        dest.writeString(shareReason);
        dest.writeInt(likesCount);
        dest.writeParcelable(author, 0);
        dest.writeInt(postsCount);
        dest.writeInt(collectsCount);
        dest.writeList(pictures);
        dest.writeString(purchaseUrl);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeString(subscibeSourceId);
        dest.writeString(subscibeSourceTitle);
        dest.writeString(creationTime);
    }

    @Override
    public String getFeedId() {
        return feedId;
    }

    @Override
    public String getFeedType() {
        return feedType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The first picture set is the cover, so the list needs at least one entry here.
     */
    @Override
    public PictureSet getCoverPicture() {
        return pictures.get(0);
    }

    @Override
    public User getOwner() {
        return author;
    }

    public List<PictureSet> getPictures() {
        return pictures;
    }

    /**
     * Builds the like request from this story's id and ref, hands it to the activity tagged with
     * that activity, and on a non-null reply triggers the profile refresh; errors go to
     * ErrorHandler with the same activity. The reply Story is not copied back into this object.
     */
    public void like(final BaseActivity activity) {
        Response.Listener<Story> listener = new Response.Listener<Story>() {
            @Override
            public void onResponse(Story response) {
                if (response != null) {
                    onLikeStatusChanged(activity, response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleException(activity, error);
            }
        };
        BaseApiRequest<Story> request = ApiUtils.getLikeStoryRequest(id, ref, listener, errorListener);
        activity.addRequest(request.setTag(activity));

        // Set right after queuing rather than in the listener, so a story at 5 likes reads 6 and
        // isLiked true as soon as like returns.
        isLiked = true;
        likesCount++;
    }

    /**
     * Same flow as like with the unlike request; afterwards isLiked is false and likesCount drops
     * by one, so 6 goes back to 5.
     */
    public void unlike(final BaseActivity activity) {
        Response.Listener<Story> listener = new Response.Listener<Story>() {
            @Override
            public void onResponse(Story response) {
                if (response != null) {
                    onLikeStatusChanged(activity, response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleException(activity, error);
            }
        };
        BaseApiRequest<Story> request = ApiUtils.getUnlikeStoryRequest(id, ref, listener, errorListener);
        activity.addRequest(request.setTag(activity));

        isLiked = false;
        likesCount--;
    }

    /**
     * Does nothing when no user is signed in; otherwise requests that user by id and, on success,
     * posts a ProfileRefreshedEvent carrying the returned User on the application's Otto bus,
     * while failures go to ErrorHandler with the activity.
     */
    protected void onLikeStatusChanged(final BaseActivity activity, Story response) {
        final DongxiApplication app = DongxiApplication.getInstance();
        User currentUser = app.getAccountController().getCurrentUser();
        if (currentUser != null) {
            Response.Listener<User> listener = new Response.Listener<User>() {
                @Override
                public void onResponse(User user) {
                    Bus bus = app.getEventBus();
                    bus.post(new ProfileRefreshedEvent(user));
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ErrorHandler.handleException(activity, volleyError);
                }
            };
            BaseApiRequest<User> request = ApiUtils.getUser(currentUser.id, listener, errorListener);
            // Tagged with the activity, the same tag the like and unlike requests carry.
            activity.addRequest(request.setTag(activity));
        }
    }
}
