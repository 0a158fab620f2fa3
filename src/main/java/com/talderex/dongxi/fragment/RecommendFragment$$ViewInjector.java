/*
 * Binds the recommend screen's views from its inflated layout into the fragment's fields, and
 * clears them again. inject looks up the card list and the staggered card grid as optional, so
 * either field can stay null when the layout lacks that view. It looks up the empty view and the
 * pull-to-refresh layout as required, and reset sets all four fields back to null.
 */
package com.talderex.dongxi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.view.EmptyView;

import it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView;
import it.gmariotti.cardslib.library.view.CardListView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class RecommendFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, RecommendFragment target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.cardlistview_recommend);
    target.mCardListView = (CardListView) view;
    view = finder.findOptionalView(source, R.id.cardgridview_recommend);
    target.mCardGridView = (CardGridStaggeredView) view;
    // The quoted field name is used to describe the view if it cannot be found.
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = (EmptyView) view;
    view = finder.findRequiredView(source, R.id.pulltorefreshlayout_recommend, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (PullToRefreshLayout) view;
  }

  public static void reset(RecommendFragment target) {
    target.mCardListView = null;
    target.mCardGridView = null;
    target.mEmpty = null;
    target.mPullToRefreshLayout = null;
  }
}
