/*
 * Binds the list view with id lv_search_card into SearchShowFragment.mSearchResult, and clears
 * that field on reset so the fragment no longer holds the view.
 */
package com.talderex.dongxi.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class SearchShowFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.fragment.SearchShowFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_search_card, "field 'mSearchResult'");
    target.mSearchResult = (ListView) view;
  }

  public static void reset(com.talderex.dongxi.fragment.SearchShowFragment target) {
    target.mSearchResult = null;
  }
}
