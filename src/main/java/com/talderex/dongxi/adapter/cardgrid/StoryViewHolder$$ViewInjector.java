/*
 * Binds the story card's photo, title, text and price views onto a StoryViewHolder, each as a
 * required view. reset nulls the same four fields.
 */
package com.talderex.dongxi.adapter.cardgrid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class StoryViewHolder$$ViewInjector {
  /**
   * Each findRequiredView call names its field in the description, and the view is then cast to
   * ImageView or TextView to match that field.
   */
  public static void inject(ButterKnife.Finder finder, StoryViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_cardgrid_story_photo, "field 'photo'");
    target.photo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_cardgrid_story_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cardgrid_story_text, "field 'text'");
    target.text = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cardgrid_story_price, "field 'price'");
    target.price = (TextView) view;
  }

  public static void reset(StoryViewHolder target) {
    target.photo = null;
    target.title = null;
    target.text = null;
    target.price = null;
  }
}
