/*
 * Binds the four doulist card views (photo, title, item count and subscriber count) by id from a
 * source onto a DoulistViewHolder. reset clears those fields again.
 */
package com.talderex.dongxi.adapter.cardgrid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class DoulistViewHolder$$ViewInjector {
  /**
   * Each view is required. findRequiredView is given a description naming the target field, and
   * its result is cast to that field's widget type.
   */
  public static void inject(ButterKnife.Finder finder, DoulistViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_cardgrid_doulist_photo, "field 'photo'");
    target.photo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_cardgrid_doulist_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cardgrid_doulist_item_count, "field 'itemCount'");
    target.itemCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cardgrid_doulist_subscribed_count, "field 'subscribedCount'");
    target.subscribedCount = (TextView) view;
  }

  /**
   * Nulls exactly the fields that inject assigned, releasing the holder's references to the card
   * views.
   */
  public static void reset(DoulistViewHolder target) {
    target.photo = null;
    target.title = null;
    target.itemCount = null;
    target.subscribedCount = null;
  }
}
