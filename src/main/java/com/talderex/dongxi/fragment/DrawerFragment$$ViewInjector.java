/*
 * Binds DrawerFragment's views and click handlers for ButterKnife. inject looks up each view by id
 * in source, assigns it to the matching package-private field of the target, and attaches
 * listeners that forward each click to the target's handler method. reset sets those fields back
 * to null, so the fragment no longer refers to its old views. findRequiredView fails when an id is
 * missing, and the quoted text names the field or method that needed it. inject must run before
 * any bound field or handler is used.
 */
package com.talderex.dongxi.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class DrawerFragment$$ViewInjector {
    /**
     * source is the root view that DrawerFragment.onCreateView passes to ButterKnife.inject;
     * target is final so that the anonymous listeners can call back into it.
     */
    public static void inject(ButterKnife.Finder finder, final DrawerFragment target, Object source) {
        // view is reused for every lookup; each cast must match the widget type in the layout, or
        // inject throws a ClassCastException.
        View view;
        view = finder.findRequiredView(source, R.id.drawer_user_info, "field 'mUserInfoLayout'");
        target.mUserInfoLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        target.mDivider = view;
        view = finder.findRequiredView(source, R.id.layout_drawer_home, "field 'mHomeButton' and method 'onClickHomeButton'");
        target.mHomeButton = view;
        // The clicked view is dropped here because onClickHomeButton takes no argument, unlike the
        // login and settings handlers.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClickHomeButton();
            }
        });
        view = finder.findRequiredView(source, R.id.drawer_login_button, "field 'mLoginButton' and method 'onClickLoginButton'");
        target.mLoginButton = (android.widget.Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClickLoginButton(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.layout_drawer_settings, "field 'mSettingButton' and method 'onClickSettingButton'");
        target.mSettingButton = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClickSettingButton(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.drawer_nickname, "field 'mNickname'");
        target.mNickname = (TextView) view;
        view = finder.findRequiredView(source, R.id.drawer_user_doulist_count, "field 'mUserDoulistCount'");
        target.mUserDoulistCount = (TextView) view;
        view = finder.findRequiredView(source, R.id.drawer_user_story_count, "field 'mUserStoryCount'");
        target.mUserStoryCount = (TextView) view;
        view = finder.findRequiredView(source, R.id.drawer_user_likes_count, "field 'mUserLikesCount'");
        target.mUserLikesCount = (TextView) view;
        view = finder.findRequiredView(source, R.id.drawer_avatar, "field 'mAvatar'");
        target.mAvatar = (ImageView) view;
        view = finder.findRequiredView(source, R.id.drawer_publish_btn, "field 'mPublishButton' and method 'onClickPublishButton'");
        target.mPublishButton = (android.widget.Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClickPublishButton();
            }
        });
        // The four profile views from here on are bound for clicks only, with no field, so reset
        // has nothing of theirs to clear and their listeners stay attached.
        view = finder.findRequiredView(source, R.id.drawer_user_profile_layout, "method 'onClickUserProfile'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClickUserProfile(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.drawer_profile_doulist, "method 'onClickProfileDoulist'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClickProfileDoulist(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.drawer_profile_created, "method 'onClickProfileCreated'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClickProfileCreated(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.drawer_profile_liked, "method 'onClickProfileLiked'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClickProfileLiked(p0);
            }
        });
    }

    /**
     * Clears the same eleven fields that inject assigns; the listeners that inject attached are
     * not removed and still refer to target.
     */
    public static void reset(DrawerFragment target) {
        target.mUserInfoLayout = null;
        target.mDivider = null;
        target.mHomeButton = null;
        target.mLoginButton = null;
        target.mSettingButton = null;
        target.mNickname = null;
        target.mUserDoulistCount = null;
        target.mUserStoryCount = null;
        target.mUserLikesCount = null;
        target.mAvatar = null;
        target.mPublishButton = null;
    }
}
