/*
 * Binds the profile header's views onto a GridHeaderViewHolder and wires its four tab views to the
 * holder's click handlers. inject needs the header view as its source and must run before any tab
 * can be tapped, because each listener calls straight into the target. It fetches each id through
 * the finder and casts the result to the field type. For the tab ids it also sets a click listener
 * on the same view.
 */
package com.talderex.dongxi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class UserFragment$GridHeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.fragment.UserFragment.GridHeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_profile_head, "field 'mProfileLayout'");
    target.mProfileLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.user_profile_avatar, "field 'mProfileAvatar'");
    target.mProfileAvatar = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.user_profile_name, "field 'mProfileName'");
    target.mProfileName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.user_profile_liked_count, "field 'mProfileLikedCount'");
    target.mProfileLikedCount = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.user_profile_subscribe_count, "field 'mProfileSubscribeCount'");
    target.mProfileSubscribeCount = (android.widget.TextView) view;
    // The description names both the field and the method, so a missing view reports which binding
    // failed. The same view is then cast to ProfileTab and given a listener.
    view = finder.findRequiredView(source, R.id.user_subject_subscribe_button, "field 'mSubscribeTab' and method 'onClickSubscribe'");
    target.mSubscribeTab = (com.talderex.dongxi.view.ProfileTab) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        // The clicked view is ignored and the call is only forwarded, so a tap on this tab behaves
        // exactly like calling onClickSubscribe directly.
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickSubscribe();
        }
      });
    view = finder.findRequiredView(source, R.id.user_subject_doulist_button, "field 'mDoulistTab' and method 'onClickUpdateDoulist'");
    target.mDoulistTab = (com.talderex.dongxi.view.ProfileTab) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickUpdateDoulist();
        }
      });
    view = finder.findRequiredView(source, R.id.user_subject_created_story_button, "field 'mCreatedStoryTab' and method 'onClickUpdateCreatedStory'");
    target.mCreatedStoryTab = (com.talderex.dongxi.view.ProfileTab) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickUpdateCreatedStory();
        }
      });
    view = finder.findRequiredView(source, R.id.user_subject_liked_story_button, "field 'mLikedStoryTab' and method 'onClickUpdateLikedStory'");
    target.mLikedStoryTab = (com.talderex.dongxi.view.ProfileTab) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickUpdateLikedStory();
        }
      });
  }

  /**
   * Only the field references are cleared. The click listeners set in inject stay attached to the
   * views and still point at target.
   */
  public static void reset(com.talderex.dongxi.fragment.UserFragment.GridHeaderViewHolder target) {
    target.mProfileLayout = null;
    target.mProfileAvatar = null;
    target.mProfileName = null;
    target.mProfileLikedCount = null;
    target.mProfileSubscribeCount = null;
    target.mSubscribeTab = null;
    target.mDoulistTab = null;
    target.mCreatedStoryTab = null;
    target.mLikedStoryTab = null;
  }
}
