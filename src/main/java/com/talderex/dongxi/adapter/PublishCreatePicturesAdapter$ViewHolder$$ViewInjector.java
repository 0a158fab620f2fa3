/*
 * Binds the three views of a PublishCreatePicturesAdapter.ViewHolder. inject finds the background,
 * the picture and the selected overlay in source by id through the ButterKnife finder and stores
 * each one on the holder. reset sets all three back to null.
 */
package com.talderex.dongxi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class PublishCreatePicturesAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup is a required one, and the string passed with each id names the field it fills.
   */
  public static void inject(ButterKnife.Finder finder, final PublishCreatePicturesAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_publish_create_pictures_item_background, "field 'background'");
    target.background = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_publish_create_pictures_item, "field 'picture'");
    target.picture = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_publish_create_pictures_item_selected, "field 'selected'");
    target.selected = (RelativeLayout) view;
  }

  public static void reset(PublishCreatePicturesAdapter.ViewHolder target) {
    target.background = null;
    target.picture = null;
    target.selected = null;
  }
}
