/*
 * Shows a recommended story as a card with its main picture and a reload control, title, price,
 * the author's rounded avatar and highlighted name, text, and like, add-to-doulist and reply
 * actions with counts. initCard copies a Story into string fields and registers the card click,
 * setStory reruns it, and buildView pushes the fields into the injected views and starts the image
 * loads. Taps on the actions and on the card body go to one OnActionClickListener when one is set,
 * while taps on the author open the user. The picture load and the reload view share mIsLoading,
 * so progress and reload controls are toggled in matching pairs.
 */
package com.talderex.dongxi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.utility.ImageUtils;
import com.talderex.dongxi.utility.NumberUtils;
import com.talderex.dongxi.utility.StringUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.gmariotti.cardslib.library.internal.Card;

public class RecommendStoryCard extends BaseStoryCard {

	@InjectView(R.id.card_container)
	RelativeLayout mCardContainers;
	@InjectView(R.id.tv_card_title)
	TextView mTitleView;
	@InjectView(R.id.iv_card_image)
	ImageView mImageView;
	@InjectView(R.id.iv_doulist_update_tag)
	View mDoulistTag;
	@InjectView(R.id.tv_card_price)
	TextView mPriceView;
	@InjectView(R.id.iv_card_rec_avatar)
	ImageView mAvatarView;
	@InjectView(R.id.tv_card_rec_name)
	TextView mUserNameView;
	@InjectView(R.id.tv_card_rec_content)
	TextView mContentView;
	@InjectView(R.id.tv_card_like)
	IconTextView mLikeView;
	@InjectView(R.id.tv_card_doulist)
	IconTextView mDoulistView;
	@InjectView(R.id.tv_card_reply)
	IconTextView mReplyView;
	@InjectView(R.id.iv_card_image_progress)
	EmptyView mImageProgressView;
	@InjectView(R.id.iv_card_image_reload)
	View mImageReload;
	/**
	 * Display values prepared by initCard and read by buildView.
	 */
	protected String mTitle;
	protected String mImage;
	protected String mPrice;
	protected String mUserAvatar;
	protected String mUserName;
	protected String mContent;
	protected String mLike;
	/**
	 * Holds the collects count text, not a doulist object.
	 */
	protected String mDoulist;
	protected String mReply;

	private OnActionClickListener mOnActionClickListener;
	/**
	 * True between a picture load starting and that load completing or failing; it guards the
	 * progress and reload toggles.
	 */
	private boolean mIsLoading = false;

	public RecommendStoryCard(Context context, Story story) {
		this(context, R.layout.recommend_story_card_layout, story);
	}

	public RecommendStoryCard(Context context, int innerLayout, Story story) {
		super(context, innerLayout, story);
	}

	@Override
	protected void initCard() {
		setTitle(mStory.title);
		setImage(mStory.pictures.get(0).getSuitablePicture(mContext).url);
		setPrice(mStory.price);
		setUserAvatar(mStory.author.avatar);
		setUserName(mStory.author.name);
		setContent(mStory.text);
		setLike(StringUtils.humanizeNumber(mStory.likesCount));
		setDoulist(StringUtils.humanizeNumber(mStory.collectsCount));
		setReply(StringUtils.humanizeNumber(mStory.postsCount));
		setBackgroundResourceId(R.color.white);
		// The click is forwarded only when a listener is set, and the field is read at click time,
		// so a listener set later still receives it.
		this.setOnClickListener(new Card.OnCardClickListener() {
			@Override
			public void onClick(Card card, View view) {
				if (mOnActionClickListener != null) {
					mOnActionClickListener.onClick(mStory, RecommendStoryCard.this);
				}
			}
		});
	}

	@Override
	public void setStory(Story story) {
		this.mStory = story;
		initCard();
	}

	@Override
	protected void buildView() {
		// The update tag is shown only for stories with a non-empty subscibeSourceId.
		if (TextUtils.isEmpty(mStory.subscibeSourceId)) {
			mDoulistTag.setVisibility(View.GONE);
		} else {
			mDoulistTag.setVisibility(View.VISIBLE);
		}
		mTitleView.setText(mTitle);
		mPriceView.setText(mPrice);
		// Reuses the reload handler to start the first picture load, so the progress and reload
		// logic lives in one place.
		onClickImageReload();
		ImageLoader.getInstance().displayImage(mUserAvatar, mAvatarView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Bitmap b = ImageUtils.getRoundedCornerBitmap(loadedImage);
				mAvatarView.setImageBitmap(b);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// Builds the name followed by the "present" string and colours only the name. For the name
		// "Ann" the span covers characters 0 to 3. With a null name, both the concatenation and
		// String.valueOf give "null", so the span length still matches.
		int color = mContext.getResources().getColor(R.color.text_red);
		SpannableString styledUserName = new SpannableString(mUserName + " "
				+ mContext.getString(R.string.present));
		styledUserName.setSpan(new ForegroundColorSpan(color), 0, String.valueOf(mUserName).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mUserNameView.setText(styledUserName);
		mContentView.setText(mContent);
		mLikeView.setText(mContext.getString(R.string.like) + " " + NumberUtils.numberShrinker(mLike));
		// The icon reflects the story's like state each time the view is built.
		if (mStory.isLiked) {
			mLikeView.setIcon(R.drawable.liked);
		} else {
			mLikeView.setIcon(R.drawable.like);
		}
		mDoulistView.setText(mContext.getString(R.string.add_to_doulist) + " " + NumberUtils.numberShrinker(mDoulist));
		mDoulistView.setIcon(R.drawable.addtolist);
		mReplyView.setText(mContext.getString(R.string.reply) + " " + NumberUtils.numberShrinker(mReply));
		mReplyView.setIcon(R.drawable.comment);
	}

	@OnClick(R.id.tv_card_like)
	protected void likeOnClick() {
		if (mOnActionClickListener != null && mStory != null) {
			if (mStory.isLiked) {
				mOnActionClickListener.onUnlike(mStory, this);
			} else {
				mOnActionClickListener.onLike(mStory, this);
				Animation zoomInFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
				// Not filling after the animation, and clearing it on end, return the icon to its
				// normal look once it finishes.
				zoomInFadeOutAnimation.setFillAfter(false);
				zoomInFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mLikeView.mImage.clearAnimation();
					}
				});
				mLikeView.mImage.startAnimation(zoomInFadeOutAnimation);
			}
		}
	}

	@OnClick(R.id.tv_card_doulist)
	protected void doulistOnClick() {
		if (mOnActionClickListener != null && mStory != null) {
			mOnActionClickListener.addToDoulist(mStory, this);
		}
	}

	@OnClick(R.id.tv_card_reply)
	protected void replyOnClick() {
		if (mOnActionClickListener != null && mStory != null) {
			mOnActionClickListener.reply(mStory, this);
		}
	}

	@OnClick({ R.id.tv_card_rec_name, R.id.iv_card_rec_avatar })
	protected void onClickUser() {
		if (mStory == null || mStory.author == null) {
			return;
		}
		UIUtils.showUser(getContext(), mStory.author);
	}

	@OnClick(R.id.iv_card_image_reload)
	protected void onClickImageReload() {
		ImageLoader.getInstance().displayImage(mImage, mImageView, new ImageLoadingListener() {

			@Override
			public synchronized void onLoadingStarted(String imageUri, View view) {
				if (!mIsLoading) {
					mImageReload.setVisibility(View.GONE);
					setIsLoading(true);
				}
			}

			@Override
			public synchronized void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (mIsLoading) {
					setIsLoading(false);
					mImageReload.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public synchronized void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (mIsLoading) {
					mImageReload.setVisibility(View.GONE);
					setIsLoading(false);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	public void setOnActionClickListener(OnActionClickListener listener) {
		this.mOnActionClickListener = listener;
	}

	/**
	 * Callbacks for the card body and its three actions, each passing the story and the card that
	 * raised it.
	 */
	public static interface OnActionClickListener {
		public void onClick(Story story, RecommendStoryCard card);

		public void onUnlike(Story story, RecommendStoryCard card);

		public void onLike(Story story, RecommendStoryCard card);

		public void addToDoulist(Story story, RecommendStoryCard card);

		public void reply(Story story, RecommendStoryCard card);
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}

	public void setUserAvatar(String userAvatar) {
		this.mUserAvatar = userAvatar;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public void setLike(String like) {
		this.mLike = like;
	}

	public void setDoulist(String doulist) {
		this.mDoulist = doulist;
	}

	public void setReply(String reply) {
		this.mReply = reply;
	}

	/**
	 * True shows the spinner without its text; false hides the progress view entirely.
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
}
