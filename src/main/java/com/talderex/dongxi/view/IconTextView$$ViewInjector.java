/*
 * Binds IconTextView's text and image fields to the views with ids text and image in the source,
 * failing if either is absent. reset sets both fields back to null.
 */
package com.talderex.dongxi.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class IconTextView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final IconTextView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = (TextView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = (ImageView) view;
  }

  public static void reset(IconTextView target) {
    target.mText = null;
    target.mImage = null;
  }
}
