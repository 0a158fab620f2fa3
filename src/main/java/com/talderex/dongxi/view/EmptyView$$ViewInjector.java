/*
 * Binds EmptyView's three annotated fields to the views found by id in the source, and clears them
 * again in reset.
 */
package com.talderex.dongxi.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class EmptyView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EmptyView target, Object source) {
    View view;
    // findRequiredView fails when an id is absent, naming the field in its message. The progress
    // view stays a plain View, while the two text views are cast to TextView.
    view = finder.findRequiredView(source, R.id.empty_progress, "field 'mEmptyProgress'");
    target.mEmptyProgress = view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
    target.mEmptyText = (TextView) view;
    view = finder.findRequiredView(source, R.id.empty_progress_text, "field 'mEmptyProgressText'");
    target.mEmptyProgressText = (TextView) view;
  }

  public static void reset(EmptyView target) {
    target.mEmptyProgress = null;
    target.mEmptyText = null;
    target.mEmptyProgressText = null;
  }
}
