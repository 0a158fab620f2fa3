/*
 * Looks up the search screen's five views by resource id: the pager, its tab strip, the results
 * layout, the history list and the history panel. Each one is assigned to the matching
 * SearchActivity field as its widget type. reset sets all five fields back to null, so the
 * activity stops referencing those views.
 */
package com.talderex.dongxi.app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.talderex.dongxi.R;

public class SearchActivity$$ViewInjector {
  /**
   * Every lookup is required, so each id must exist in the source's layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.app.SearchActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_home_viewpager, "field 'mSearchViewPager'");
    target.mSearchViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.search_home_tab, "field 'mSearchViewPagerIndicator'");
    target.mSearchViewPagerIndicator = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.search_result_linear, "field 'mSearchResultLayout'");
    target.mSearchResultLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.lv_search_history, "field 'mSearchHistoryListView'");
    target.mSearchHistoryListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.search_history, "field 'mSearchHistory'");
    target.mSearchHistory = (RelativeLayout) view;
  }

  /**
   * Clears the same five fields that inject sets.
   */
  public static void reset(com.talderex.dongxi.app.SearchActivity target) {
    target.mSearchViewPager = null;
    target.mSearchViewPagerIndicator = null;
    target.mSearchResultLayout = null;
    target.mSearchHistoryListView = null;
    target.mSearchHistory = null;
  }
}
