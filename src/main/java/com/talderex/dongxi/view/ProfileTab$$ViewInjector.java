/*
 * Binds ProfileTab's label and count TextViews by id from the source, failing if either is
 * missing. reset sets both fields back to null.
 */
package com.talderex.dongxi.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class ProfileTab$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProfileTab target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_profile_tab_label, "field 'mLabel'");
    target.mLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_profile_tab_count, "field 'mCount'");
    target.mCount = (TextView) view;
  }

  public static void reset(ProfileTab target) {
    target.mLabel = null;
    target.mCount = null;
  }
}
