/*
 * Binds the views of one AllSecondaryCategoryAdapter.ViewHolder. inject looks up the title and the
 * grid in source through the ButterKnife finder, stores them on the holder and sends grid item
 * clicks to the holder's OnItemClick. reset clears both view fields.
 */
package com.talderex.dongxi.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.view.RegularGridView;

public class AllSecondaryCategoryAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AllSecondaryCategoryAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    // The container view is both the grid field and the source of item clicks, so it is found once
    // and then cast twice.
    view = finder.findRequiredView(source, R.id.container, "field 'mGridView' and method 'OnItemClick'");
    target.mGridView = (RegularGridView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.OnItemClick(p0, p1, p2, p3);
        }
      });
  }

  public static void reset(AllSecondaryCategoryAdapter.ViewHolder target) {
    target.title = null;
    target.mGridView = null;
  }
}
