/*
 * Binds the list view with id lv_story_feed into StoryFeedFragment.mStoryListView, and nulls that
 * field on reset so the fragment stops holding the view.
 */
package com.talderex.dongxi.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class StoryFeedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.fragment.StoryFeedFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_story_feed, "field 'mStoryListView'");
    target.mStoryListView = (ListView) view;
  }

  public static void reset(com.talderex.dongxi.fragment.StoryFeedFragment target) {
    target.mStoryListView = null;
  }
}
