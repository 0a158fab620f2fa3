/*
 * Binds the views of an inflated PublishUrlFragment layout to the fragment's fields by resource id
 * and casts each to its widget type. It also attaches click listeners that call the fragment's
 * clearInfo and getLinkInfo. inject must run on a view tree that already holds every listed id.
 * reset nulls each field that inject assigned, so the fragment stops referencing those views.
 */
package com.talderex.dongxi.fragment.publish;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.viewpagerindicator.CirclePageIndicator;

public class PublishUrlFragment$$ViewInjector {
  /**
   * Each findRequiredView call looks up the id under source. The quoted description names the
   * field, and any bound method, in the failure raised when that id is missing.
   */
  public static void inject(ButterKnife.Finder finder, final PublishUrlFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_publish_guide, "field 'guideViewPager'");
    target.guideViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.vpi_publish_guide, "field 'guidePageIndicator'");
    target.guidePageIndicator = (CirclePageIndicator) view;
    view = finder.findRequiredView(source, R.id.et_publish_link, "field 'linkEdt'");
    target.linkEdt = (EditText) view;
    view = finder.findRequiredView(source, R.id.iv_publish_link_edit_clear, "field 'editClear' and method 'clearInfo'");
    target.editClear = (ImageView) view;
    // The anonymous listener captures the final target, so a click on the clear icon always
    // reaches the fragment that was injected.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.clearInfo();
        }
      });
    // This one view both fills startFetchButton and triggers getLinkInfo, which matches the two
    // names in its description.
    view = finder.findRequiredView(source, R.id.publish_get_link_info, "field 'startFetchButton' and method 'getLinkInfo'");
    target.startFetchButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.getLinkInfo();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_publish_load_percent, "field 'loadPercentTextView'");
    target.loadPercentTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.pb_publish_fetch_item_progress, "field 'loadPercentBar'");
    target.loadPercentBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.rl_publish_fetch_item_page, "field 'fetchingItemPage'");
    target.fetchingItemPage = (RelativeLayout) view;
  }

  /**
   * Only the eight fields are cleared here; the click listeners stay set on the views themselves.
   */
  public static void reset(PublishUrlFragment target) {
    target.guideViewPager = null;
    target.guidePageIndicator = null;
    target.linkEdt = null;
    target.editClear = null;
    target.startFetchButton = null;
    target.loadPercentTextView = null;
    target.loadPercentBar = null;
    target.fetchingItemPage = null;
  }
}
