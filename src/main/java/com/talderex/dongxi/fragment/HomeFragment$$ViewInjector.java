/*
 * Binds HomeFragment's view pager and tab strip from the inflated view through ButterKnife's
 * Finder, which throws if either id is missing; reset nulls both fields once the views are
 * released.
 */
package com.talderex.dongxi.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.talderex.dongxi.R;

public class HomeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_home, "field 'mHomeViewPager'");
    target.mHomeViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.vpi_home, "field 'mHomeViewPagerIndicator'");
    target.mHomeViewPagerIndicator = (PagerSlidingTabStrip) view;
  }

  public static void reset(HomeFragment target) {
    target.mHomeViewPager = null;
    target.mHomeViewPagerIndicator = null;
  }
}
