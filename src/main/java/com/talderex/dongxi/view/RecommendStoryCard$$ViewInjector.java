/*
 * Binds the views of a story card layout to the card's fields and wires their clicks. inject looks
 * up each view by id in source and casts it to its field type. For the avatar, user name, like,
 * doulist, reply and reload views it also installs a click listener that calls the matching card
 * method; the avatar and the user name both route to onClickUser. reset clears every bound field
 * to null.
 */
package com.talderex.dongxi.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class RecommendStoryCard$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, RecommendStoryCard target, Object source) {
		View view;
		// findRequiredView fails when an id is absent from the layout, so every id used here must
		// exist in the inflated card.
		view = finder.findRequiredView(source, R.id.card_container, "field 'mCardContainers'");
		target.mCardContainers = (RelativeLayout) view;
		view = finder.findRequiredView(source, R.id.tv_card_title, "field 'mTitleView'");
		target.mTitleView = (TextView) view;
		view = finder.findRequiredView(source, R.id.iv_card_image, "field 'mImageView'");
		target.mImageView = (ImageView) view;
		view = finder.findRequiredView(source, R.id.iv_doulist_update_tag, "field 'mDoulistTag'");
		// Stored as a plain View; the card only toggles its visibility.
		target.mDoulistTag = view;
		view = finder.findRequiredView(source, R.id.tv_card_price, "field 'mPriceView'");
		target.mPriceView = (TextView) view;
		view = finder.findRequiredView(source, R.id.iv_card_rec_avatar, "field 'mAvatarView' and method 'onClickUser'");
		target.mAvatarView = (ImageView) view;
		// Each click calls through to the card, so the handler reads the card's story and listener
		// fields as they are at click time.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p0) {
				target.onClickUser();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_card_rec_name, "field 'mUserNameView' and method 'onClickUser'");
		target.mUserNameView = (TextView) view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p0) {
				target.onClickUser();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_card_rec_content, "field 'mContentView'");
		target.mContentView = (TextView) view;
		view = finder.findRequiredView(source, R.id.tv_card_like, "field 'mLikeView' and method 'likeOnClick'");
		target.mLikeView = (IconTextView) view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p0) {
				target.likeOnClick();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_card_doulist, "field 'mDoulistView' and method 'doulistOnClick'");
		target.mDoulistView = (IconTextView) view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p0) {
				target.doulistOnClick();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_card_reply, "field 'mReplyView' and method 'replyOnClick'");
		target.mReplyView = (IconTextView) view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p0) {
				target.replyOnClick();
			}
		});
		view = finder.findRequiredView(source, R.id.iv_card_image_progress, "field 'mImageProgressView'");
		target.mImageProgressView = (EmptyView) view;
		// Clicking this view reruns the card's main picture load.
		view = finder.findRequiredView(source, R.id.iv_card_image_reload, "field 'mImageReload' and method 'onClickImageReload'");
		target.mImageReload = view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p0) {
				target.onClickImageReload();
			}
		});
	}

	/**
	 * Only the field references are nulled; the click listeners installed by inject stay on the
	 * views.
	 */
	public static void reset(RecommendStoryCard target) {
		target.mCardContainers = null;
		target.mTitleView = null;
		target.mImageView = null;
		target.mDoulistTag = null;
		target.mPriceView = null;
		target.mAvatarView = null;
		target.mUserNameView = null;
		target.mContentView = null;
		target.mLikeView = null;
		target.mDoulistView = null;
		target.mReplyView = null;
		target.mImageProgressView = null;
		target.mImageReload = null;
	}
}
