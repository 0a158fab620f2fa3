/*
 * Binds the three views a UserFragment needs from its root view onto its fields and clears them
 * again. inject looks up each id through the finder and casts the result to the field's type.
 */
package com.talderex.dongxi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class UserFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.fragment.UserFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = (com.talderex.dongxi.view.EmptyView) view;
    view = finder.findRequiredView(source, R.id.footer_progress, "field 'mFooterProgress'");
    target.mFooterProgress = (com.talderex.dongxi.view.EmptyView) view;
    view = finder.findRequiredView(source, R.id.user_subject_list_gridview, "field 'mGridView'");
    target.mGridView = (com.talderex.dongxi.view.HeaderGridView) view;
  }

  /**
   * Nulls the same three fields inject set, so the fragment keeps no view references once its
   * layout is gone.
   */
  public static void reset(com.talderex.dongxi.fragment.UserFragment target) {
    target.mEmpty = null;
    target.mFooterProgress = null;
    target.mGridView = null;
  }
}
