/*
 * Binds the search result list view into SearchDoulistFragment's mSearchResult as a required view,
 * and reset sets that field back to null.
 */
package com.talderex.dongxi.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class SearchDoulistFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SearchDoulistFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_search_card, "field 'mSearchResult'");
    target.mSearchResult = (ListView) view;
  }

  public static void reset(SearchDoulistFragment target) {
    target.mSearchResult = null;
  }
}
