/*
 * Binds the views of a doulist card layout to the card's fields and clears them again. inject
 * looks up each view by resource id in source through the given finder and casts it to the field's
 * type. It also gathers the six item image views into one ordered list, and reset sets every one
 * of those fields back to null.
 */
package com.talderex.dongxi.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class RecommendDoulistCard$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, RecommendDoulistCard target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.tv_doulist_card_title, "field 'titleView'");
		target.titleView = (TextView) view;
		view = finder.findRequiredView(source, R.id.tv_doulist_card_items_count, "field 'itemCountsView'");
		target.itemCountsView = (TextView) view;
		view = finder.findRequiredView(source, R.id.tv_doulist_card_follow_count, "field 'followCountsView'");
		target.followCountsView = (TextView) view;
		view = finder.findRequiredView(source, R.id.tv_doulist_card_author_name, "field 'authorNameView'");
		target.authorNameView = (TextView) view;
		view = finder.findRequiredView(source, R.id.iv_doulist_card_author_avatar, "field 'avatarImageView'");
		target.avatarImageView = (ImageView) view;
		view = finder.findRequiredView(source, R.id.iv_card_image_progress, "field 'mImageProgressView'");
		target.mImageProgressView = (EmptyView) view;
		// The list follows image0 through image5, so index i of itemsImgs is the slot for the i-th
		// item returned for the doulist. findRequiredView fails on any id missing from the layout
		// rather than leaving a gap in the list.
		target.itemsImgs = ButterKnife.Finder.listOf(
				(ImageView) finder.findRequiredView(source, R.id.iv_doulist_card_image0, "itemsImgs"),
				(ImageView) finder.findRequiredView(source, R.id.iv_doulist_card_image1, "itemsImgs"),
				(ImageView) finder.findRequiredView(source, R.id.iv_doulist_card_image2, "itemsImgs"),
				(ImageView) finder.findRequiredView(source, R.id.iv_doulist_card_image3, "itemsImgs"),
				(ImageView) finder.findRequiredView(source, R.id.iv_doulist_card_image4, "itemsImgs"),
				(ImageView) finder.findRequiredView(source, R.id.iv_doulist_card_image5, "itemsImgs"));
	}

	/**
	 * Drops every view reference held by the card, including the whole thumbnail list, which
	 * becomes null rather than empty.
	 */
	public static void reset(RecommendDoulistCard target) {
		target.titleView = null;
		target.itemCountsView = null;
		target.followCountsView = null;
		target.authorNameView = null;
		target.avatarImageView = null;
		target.mImageProgressView = null;
		target.itemsImgs = null;
	}
}
