/*
 * Binds the comment list, the input field and the send button to CommentListActivity and routes
 * the send button's clicks to sendPost; reset clears the three fields.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class CommentListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_comments, "field 'mComments'");
    target.mComments = (ListView) view;
    view = finder.findRequiredView(source, R.id.tv_add_comment, "field 'mContent'");
    target.mContent = (EditText) view;
    // findRequiredView fails when the id is absent, so all three views must exist in the layout.
    view = finder.findRequiredView(source, R.id.iv_send, "field 'mSend' and method 'sendPost'");
    target.mSend = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        target.sendPost();
      }
    });
  }

  public static void reset(CommentListActivity target) {
    target.mComments = null;
    target.mContent = null;
    target.mSend = null;
  }
}
