/*
 * Shows a recommended doulist as a card: title, item and follower counts, owner name with a
 * rounded avatar, and thumbnails of up to six of its items. Data flows from a Doulist into string
 * fields through initCard, which the setDoulist override reruns. buildView then writes those
 * fields into the injected views and starts a network request for the items. While that request
 * runs, setIsLoading drives the shared progress view, and the response callback fills the
 * thumbnail slots in order.
 */
package com.talderex.dongxi.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.InjectViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.toolbox.RequestManager;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.ImageUtils;
import com.talderex.dongxi.utility.NumberUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendDoulistCard extends BaseDoulistCard {

	@InjectView(R.id.tv_doulist_card_title)
	TextView titleView;
	@InjectView(R.id.tv_doulist_card_items_count)
	TextView itemCountsView;
	@InjectView(R.id.tv_doulist_card_follow_count)
	TextView followCountsView;
	@InjectView(R.id.tv_doulist_card_author_name)
	TextView authorNameView;
	@InjectView(R.id.iv_doulist_card_author_avatar)
	ImageView avatarImageView;
	@InjectView(R.id.iv_card_image_progress)
	EmptyView mImageProgressView;

	/**
	 * Six slots, indexed 0 to 5; startGetItems never fills more than this many.
	 */
	@InjectViews({ R.id.iv_doulist_card_image0, R.id.iv_doulist_card_image1, R.id.iv_doulist_card_image2,
			R.id.iv_doulist_card_image3, R.id.iv_doulist_card_image4, R.id.iv_doulist_card_image5 })
	List<ImageView> itemsImgs = new ArrayList<ImageView>();

	protected String mUserAvatar;
	protected String mUserName;
	protected String mTitle;
	protected String mItemsCount;
	protected String mFollowsCount;
	/**
	 * Mirrors whether the progress view is currently showing; only setIsLoading writes it.
	 */
	private boolean mIsLoading = false;
	/**
	 * Replaced wholesale by each successful response, not appended to.
	 */
	protected List<Story> items = new ArrayList<Story>();
	/**
	 * Kept for building picture URLs and for reporting request errors from the callbacks.
	 */
	protected Activity activity;

	public RecommendDoulistCard(Activity context, Doulist doulist) {
		this(context, R.layout.recommend_doulist_card_layout, doulist);
	}

	public RecommendDoulistCard(Activity activity, int innerLayout, Doulist doulist) {
		super(activity, innerLayout, doulist);
		this.activity = activity;
	}

	@Override
	public void setDoulist(Doulist doulist) {
		this.mDoulist = doulist;
		initCard();
	}

	@Override
	protected void initCard() {
		setmTitle(mDoulist.title);
		setmItemsCount(String.valueOf(mDoulist.itemsCount));
		setmFollowsCount(String.valueOf(mDoulist.followsCount));
		setmUserName(mDoulist.getOwner().name);
		setmUserAvatar(mDoulist.getOwner().avatar);

	}

	public void setmTitle(String title) {
		this.mTitle = title;
	}

	public void setmItemsCount(String itemsCount) {
		this.mItemsCount = itemsCount;
	}

	public void setmFollowsCount(String followsCount) {
		this.mFollowsCount = followsCount;
	}

	public void setmUserAvatar(String userAvatar) {
		this.mUserAvatar = userAvatar;
	}

	public void setmUserName(String userName) {
		this.mUserName = userName;
	}

	/**
	 * True hides the progress text and shows the spinner; false hides the whole progress view.
	 */
	public void setIsLoading(boolean isLoading) {
		mIsLoading = isLoading;
		if (mIsLoading) {
			mImageProgressView.hideProgressText();
			mImageProgressView.showProgress();
		} else {
			mImageProgressView.hide();
		}
	}

	@Override
	protected void buildView() {
		titleView.setText(mTitle);
		titleView.setSelected(true);
		itemCountsView.setText(NumberUtils.numberShrinker(mItemsCount) + " 东西");
		followCountsView.setText(NumberUtils.numberShrinker(mFollowsCount) + " 关注");
		authorNameView.setText(mUserName);
		// On success the listener replaces the shown avatar with a rounded-corner copy of the
		// loaded bitmap.
		ImageLoader.getInstance().displayImage(mUserAvatar, avatarImageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Bitmap b = ImageUtils.getRoundedCornerBitmap(loadedImage);
				avatarImageView.setImageBitmap(b);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		startGetItems(String.valueOf(mDoulist.id));
	}

	private void displayImage(final ImageView imageView, String imageUrl) {
		// A blank URL or a missing slot is skipped, so that slot keeps its current image.
		if (TextUtils.isEmpty(imageUrl) || imageView == null) {
			return;
		}
		// loadImage only fetches the bitmap. The view is set by hand in onLoadingComplete, which
		// is why imageView is captured as final.
		ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageView.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	private void startGetItems(final String doulistId) {
		Response.Listener<ResultSet<Story>> listener = new Response.Listener<ResultSet<Story>>() {

			@Override
			public void onResponse(ResultSet<Story> resultSet) {
				// A null result leaves the progress view showing and the thumbnails unchanged.
				if (resultSet != null) {
					items = resultSet.data;
					setIsLoading(false);
					// Stops at the shorter of the item list and the six slots. With 4 items,
					// indices 0 to 3 are filled and slots 4 and 5 keep their old images; with 10
					// items, only 0 to 5 are used.
					for (int i = 0; i < items.size() && i <= 5; i++) {
						displayImage(itemsImgs.get(i), items.get(i).getPictureUrl(activity));
					}
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				setIsLoading(false);
				ErrorHandler.handleException(activity, error);
			}
		};
		// Progress is shown before the request is queued so that either callback can hide it.
		setIsLoading(true);
		// Asks for the doulist's items with arguments 0 and 6, matching the six thumbnail slots.
		BaseApiRequest<ResultSet<Story>> request = ApiUtils.getDoulistItem(doulistId, 0, 6, listener, errorListener);
		// Tagging with the card's context lets Volley cancel all requests for that context
		// together by tag.
		request.setTag(mContext);
		RequestManager.getInstance().addRequest(request);
	}

}
