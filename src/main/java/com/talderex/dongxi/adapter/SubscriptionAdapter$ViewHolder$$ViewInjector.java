/*
 * Binds the subscription row's image, title, button and footer views from a source onto a
 * SubscriptionAdapter.ViewHolder and routes button clicks to the holder's onClick. reset clears
 * the same four fields.
 */
package com.talderex.dongxi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.view.IconTextView;

public class SubscriptionAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup uses findRequiredView with a description string naming the field being bound. The
   * button view gets both the field assignment and a click listener that ignores the clicked view
   * and calls target.onClick().
   */
  public static void inject(ButterKnife.Finder finder, final SubscriptionAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.subscription_item_image, "field 'mImage'");
    target.mImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.subscription_item_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.subscription_item_button, "field 'mButton' and method 'onClick'");
    target.mButton = (IconTextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.subscription_item_footer, "field 'mFooter'");
    target.mFooter = (TextView) view;
  }

  /**
   * Nulls the fields that inject set, so the holder drops its view references. The click listener
   * set in inject stays on the button view.
   */
  public static void reset(SubscriptionAdapter.ViewHolder target) {
    target.mImage = null;
    target.mTitle = null;
    target.mButton = null;
    target.mFooter = null;
  }
}
