/*
 * Binds the list view with id lv_secondary_category to CategoryDetailActivity's mStoryListView and
 * fails if the layout lacks it; reset clears that field again.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class CategoryDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CategoryDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_secondary_category, "field 'mStoryListView'");
    target.mStoryListView = (ListView) view;
  }

  public static void reset(CategoryDetailActivity target) {
    target.mStoryListView = null;
  }
}
