/*
 * Binds the subscription screen's empty view and list from the layout into SubscriptionActivity
 * and routes list item clicks to its onItemClick; reset nulls both fields. The click listener
 * captures the target and forwards the adapter view, row view, position and row id unchanged.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.view.EmptyView;

public class SubscriptionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SubscriptionActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = (EmptyView) view;
    // The description names both the field and the click method for the failure report.
    view = finder.findRequiredView(source, R.id.subscription_list, "field 'mSubscriptionList' and method 'onItemClick'");
    target.mSubscriptionList = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClick(p0, p1, p2, p3);
        }
      });
  }

  public static void reset(SubscriptionActivity target) {
    target.mEmpty = null;
    target.mSubscriptionList = null;
  }
}
