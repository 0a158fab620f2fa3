/*
 * Copies two views found in the source into the WelcomeActivity's pager and indicator fields,
 * failing with the quoted field name if either id is absent; reset nulls both fields so the views
 * can be released.
 */
package com.talderex.dongxi.app;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class WelcomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.app.WelcomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wel_view_pager, "field 'mViewPager'");
    target.mViewPager = (android.support.v4.view.ViewPager) view;
    view = finder.findRequiredView(source, R.id.wel_indicator, "field 'mIndicator'");
    target.mIndicator = (com.viewpagerindicator.CirclePageIndicator) view;
  }

  public static void reset(com.talderex.dongxi.app.WelcomeActivity target) {
    target.mViewPager = null;
    target.mIndicator = null;
  }
}
