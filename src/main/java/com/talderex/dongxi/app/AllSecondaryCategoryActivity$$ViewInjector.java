/*
 * Binds the two views of AllSecondaryCategoryActivity. inject asks the finder for the views under
 * R.id.container and R.id.empty, casts them to ListView and EmptyView, and stores them on the
 * target. reset sets both fields back to null.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.view.EmptyView;

public class AllSecondaryCategoryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.app.AllSecondaryCategoryActivity target, Object source) {
    View view;
     // The text names the target field, so a failure to find this view points at the field it was
     // meant for.
     view = finder.findRequiredView(source, R.id.container, "field 'mListView'");
    target.mListView = (ListView)view;
     view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = (EmptyView)view;
  }

  public static void reset(com.talderex.dongxi.app.AllSecondaryCategoryActivity target) {
    target.mListView = null;
    target.mEmptyView = null;
  }
}
