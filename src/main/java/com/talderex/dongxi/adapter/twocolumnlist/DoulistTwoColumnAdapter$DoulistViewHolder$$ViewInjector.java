/*
 * Binds the ten view fields of a two-column doulist row holder to views found by resource id, and
 * clears them again. inject fills the left-cell fields from the "_1" ids and the right-cell fields
 * from the "_2" ids. Each lookup goes through ButterKnife's findRequiredView, which fails when the
 * id is absent rather than leaving a null field. reset sets every field back to null, so the
 * holder stops referencing the row's views.
 */
package com.talderex.dongxi.adapter.twocolumnlist;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class DoulistTwoColumnAdapter$DoulistViewHolder$$ViewInjector {
    @SuppressWarnings("UnusedDeclaration")
    public static void inject(final ButterKnife.Finder finder, final DoulistTwoColumnAdapter.DoulistViewHolder target, Object source) {
        View view;
        // The quoted field name only labels the error raised when the id is missing from the
        // inflated layout.
        view = finder.findRequiredView(source, R.id.container_1, "field 'left_frame'");
        target.left_frame = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.iv_cardgrid_doulist_photo_1, "field 'left_photo'");
        target.left_photo = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_cardgrid_doulist_title_1, "field 'left_title'");
        target.left_title = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_cardgrid_doulist_item_count_1, "field 'left_itemCount'");
        target.left_itemCount = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_cardgrid_doulist_subscribed_count_1, "field 'left_subscribedCount'");
        target.left_subscribedCount = (TextView) view;
        
        // The right cell repeats the left cell's five bindings, using the "_2" ids of the same
        // layout.
        view = finder.findRequiredView(source, R.id.container_2, "field 'right_frame'");
        target.right_frame = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.iv_cardgrid_doulist_photo_2, "field 'right_photo'");
        target.right_photo = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_cardgrid_doulist_title_2, "field 'right_title'");
        target.right_title = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_cardgrid_doulist_item_count_2, "field 'right_itemCount'");
        target.right_itemCount = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_cardgrid_doulist_subscribed_count_2, "field 'right_subscribedCount'");
        target.right_subscribedCount = (TextView) view;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void reset(DoulistTwoColumnAdapter.DoulistViewHolder target) {
        target.left_frame = null;
        target.left_photo = null;
        target.left_title = null;
        target.left_itemCount = null;
        target.left_subscribedCount = null;
        
        target.right_frame = null;
        target.right_photo = null;
        target.right_title = null;
        target.right_itemCount = null;
        target.right_subscribedCount = null;
    }
}
