/*
 * Binds ExploreFragment's pull-to-refresh layout, empty view and grid from an inflated view
 * through ButterKnife's Finder, and sends grid item clicks to the fragment's onItemClick. inject
 * must run after the layout is inflated, and reset clears the same three fields so the fragment
 * stops holding views it no longer shows.
 */
package com.talderex.dongxi.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.view.EmptyView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class ExploreFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExploreFragment target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.pulltorefreshlayout_explore, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (PullToRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = (EmptyView) view;
    view = finder.findRequiredView(source, R.id.container, "field 'mGridView' and method 'onItemClick'");
    target.mGridView = (GridView) view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
  }

  public static void reset(ExploreFragment target) {
    target.mPullToRefreshLayout = null;
    target.mEmpty = null;
    target.mGridView = null;
  }
}
