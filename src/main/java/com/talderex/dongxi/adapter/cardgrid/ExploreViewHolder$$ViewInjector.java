/*
 * Binds the explore card's photo and title views, looked up by the ids image and title, onto an
 * ExploreViewHolder. reset clears both fields.
 */
package com.talderex.dongxi.adapter.cardgrid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class ExploreViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ExploreViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'photo'");
    target.photo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
  }

  public static void reset(ExploreViewHolder target) {
    target.photo = null;
    target.title = null;
  }
}
