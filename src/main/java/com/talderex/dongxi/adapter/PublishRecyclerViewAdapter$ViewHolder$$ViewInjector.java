/*
 * Binds the four views of a PublishRecyclerViewAdapter.ViewHolder. inject finds the image, the
 * selection overlay, the background and the loading overlay in source by id through the
 * ButterKnife finder and stores each one on the holder. reset sets all four back to null.
 */
package com.talderex.dongxi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class PublishRecyclerViewAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup is a required one, and the string passed with each id names the field it fills.
   */
  public static void inject(ButterKnife.Finder finder, final PublishRecyclerViewAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_publish_create_pictures_item, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_publish_create_pictures_item_selected, "field 'selectedView'");
    target.selectedView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_publish_create_pictures_item_background, "field 'background'");
    target.background = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rv_publish_create_load, "field 'loading'");
    target.loading = (RelativeLayout) view;
  }

  public static void reset(PublishRecyclerViewAdapter.ViewHolder target) {
    target.imageView = null;
    target.selectedView = null;
    target.background = null;
    target.loading = null;
  }
}
