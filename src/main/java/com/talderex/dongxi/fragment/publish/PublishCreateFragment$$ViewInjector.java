/*
 * Binds the publish-create fragment's views from a source by id. inject looks up five required
 * views, casts each into the matching fragment field, and wires the publish button's click to the
 * fragment's OnPublish. reset sets those same fields back to null, so the fragment keeps no view
 * references between inject calls.
 */
package com.talderex.dongxi.fragment.publish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class PublishCreateFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.fragment.publish.PublishCreateFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_publish_create_title, "field 'mTitleText'");
    target.mTitleText = (EditText) view;
    view = finder.findRequiredView(source, R.id.tv_publish_create_price, "field 'mPriceView'");
    target.mPriceView = (TextView) view;
    view = finder.findRequiredView(source, R.id.et_publish_create_describe, "field 'mDescribtionText'");
    target.mDescribtionText = (EditText) view;
    // One lookup serves both the field and the click binding, which is why the description string
    // names both.
    view = finder.findRequiredView(source, R.id.btn_publish_create_publish, "field 'mPublishButton' and method 'OnPublish'");
    target.mPublishButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.OnPublish();
        }
      });
    view = finder.findRequiredView(source, R.id.rv_publish_create_pics, "field 'mPicsRecyclerView'");
    target.mPicsRecyclerView = (RecyclerView) view;
  }

  /**
   * After this runs, every bound field is null until inject runs again, so fragment code that
   * touches them in between would throw.
   */
  public static void reset(com.talderex.dongxi.fragment.publish.PublishCreateFragment target) {
    target.mTitleText = null;
    target.mPriceView = null;
    target.mDescribtionText = null;
    target.mPublishButton = null;
    target.mPicsRecyclerView = null;
  }
}
