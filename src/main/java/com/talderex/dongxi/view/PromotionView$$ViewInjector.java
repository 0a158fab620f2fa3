/*
 * Binds PromotionView's mContainer (id container, cast to RegularListView) and headerListView (id
 * promotion_header) from the source, failing if either is missing. reset sets both fields back to
 * null.
 */
package com.talderex.dongxi.view;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class PromotionView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PromotionView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = (RegularListView) view;
    view = finder.findRequiredView(source, R.id.promotion_header, "field 'headerListView'");
    target.headerListView = (ListView) view;
  }

  public static void reset(PromotionView target) {
    target.mContainer = null;
    target.headerListView = null;
  }
}
