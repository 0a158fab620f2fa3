/*
 * Binds PreviewImagePageFragment's zoomable image view and empty view from the inflated view
 * through ButterKnife's Finder, which throws if an id is missing; reset clears both fields.
 */
package com.talderex.dongxi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.view.EmptyView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PreviewImagePageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PreviewImagePageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = (ImageViewTouch) view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = (EmptyView) view;
  }

  public static void reset(PreviewImagePageFragment target) {
    target.mImage = null;
    target.mEmptyView = null;
  }
}
