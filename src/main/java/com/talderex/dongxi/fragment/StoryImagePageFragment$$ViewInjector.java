/*
 * Binds the image view (id image) and the empty view (id empty) into StoryImagePageFragment's
 * mImage and mEmptyView, and clears both fields on reset so the fragment no longer holds those
 * views.
 */
package com.talderex.dongxi.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.view.EmptyView;

public class StoryImagePageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.fragment.StoryImagePageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = (EmptyView) view;
  }

  public static void reset(com.talderex.dongxi.fragment.StoryImagePageFragment target) {
    target.mImage = null;
    target.mEmptyView = null;
  }
}
