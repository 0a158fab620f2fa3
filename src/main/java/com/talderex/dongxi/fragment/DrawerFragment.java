/*
 * Navigation drawer that shows either the signed-in user's name, counts and avatar, or a login
 * button. onCreateView binds the views, reads the current user from the account controller,
 * renders it and registers on the event bus; onDestroyView unregisters. ProfileRefreshedEvent and
 * SessionChangedEvent replace mUser and re-render through initUserView, the single place that
 * switches between the logged-in and logged-out layouts. Click handlers either open screens
 * through UIUtils or switch the fragment shown by the host HomeActivity; the profile handlers act
 * only while the user is logged in.
 */
package com.talderex.dongxi.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.app.HomeActivity;
import com.talderex.dongxi.event.ProfileRefreshedEvent;
import com.talderex.dongxi.event.SessionChangedEvent;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.ImageUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;

public class DrawerFragment extends BaseFragment {

    /**
     * The user currently rendered, with null meaning logged out; initUser and the two subscribers
     * keep it current, and the profile click handlers read its id for stats.
     */
    private User mUser;

    @InjectView(R.id.drawer_user_info)
    LinearLayout mUserInfoLayout;
    @InjectView(R.id.divider)
    View mDivider;

    @InjectView(R.id.layout_drawer_home)
    View mHomeButton;

    @InjectView(R.id.drawer_login_button)
    Button mLoginButton;

    @InjectView(R.id.layout_drawer_settings)
    View mSettingButton;

    @InjectView(R.id.drawer_nickname)
    TextView mNickname;

    @InjectView(R.id.drawer_user_doulist_count)
    TextView mUserDoulistCount;

    @InjectView(R.id.drawer_user_story_count)
    TextView mUserStoryCount;

    @InjectView(R.id.drawer_user_likes_count)
    TextView mUserLikesCount;

    @InjectView(R.id.drawer_avatar)
    ImageView mAvatar;

    @InjectView(R.id.drawer_publish_btn)
    Button mPublishButton;

    @OnClick(R.id.drawer_login_button)
    void onClickLoginButton(View v) {
        UIUtils.showLogin(getActivity());
    }

    @OnClick(R.id.drawer_user_profile_layout)
    void onClickUserProfile(View v) {
        // Does nothing while logged out; the login check goes to the account controller, not to
        // mUser.
        if (DongxiApplication.getInstance().getAccountController().isLogin()) {
            // The host activity must be a HomeActivity, or this cast throws; the same holds for
            // the other handlers that switch fragments.
            HomeActivity activity = (HomeActivity) getActivity();
            activity.switchToUserFragment();
            // Records a tap with the same analysis call that onClickProfileDoulist uses, keyed by
            // the id of the user shown.
            StatUtils.analysisTapUserDoulist(getActivity(), mUser.id);
        }
    }

    @OnClick(R.id.drawer_profile_doulist)
    void onClickProfileDoulist(View v) {
        if (DongxiApplication.getInstance().getAccountController().isLogin()) {
            HomeActivity activity = (HomeActivity) getActivity();
            // Opens the user screen on a given tab; the three tab handlers differ only in which
            // tab they open and which stat they record.
            activity.switchToUserFragment(UserFragment.Tab.DOULIST);
            StatUtils.analysisTapUserDoulist(getActivity(), mUser.id);
        }
    }

    @OnClick(R.id.drawer_profile_created)
    void onClickProfileCreated(View v) {
        if (DongxiApplication.getInstance().getAccountController().isLogin()) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.switchToUserFragment(UserFragment.Tab.CREATED_STORY);
            StatUtils.analysisTapUserPublish(getActivity(), mUser.id);
        }
    }

    @OnClick(R.id.drawer_profile_liked)
    void onClickProfileLiked(View v) {
        if (DongxiApplication.getInstance().getAccountController().isLogin()) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.switchToUserFragment(UserFragment.Tab.LIKED_STORY);
            StatUtils.analysisTapUserLike(getActivity(), mUser.id);
        }
    }

    @OnClick(R.id.layout_drawer_settings)
    void onClickSettingButton(View v) {
        UIUtils.showSettings(getActivity());
    }

    @OnClick(R.id.layout_drawer_home)
    void onClickHomeButton() {
        HomeActivity act = (HomeActivity) getActivity();
        // Unlike the profile handlers, this one has no login check.
        act.switchToHomeFragment();
    }

    @OnClick(R.id.drawer_publish_btn)
    void onClickPublishButton() {
        UIUtils.showPublish(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_drawer, container, false);
        // Views must be injected before initUserView touches them, and the user must be loaded
        // first so the right layout is chosen.
        ButterKnife.inject(this, rootView);
        initUser();
        initUserView();
        // Registering after the first render means no subscriber runs before the views are bound;
        // unregistering in onDestroyView stops events from reaching a fragment whose views are
        // gone.
        DongxiApplication.getInstance().getEventBus().register(this);
        return rootView;

    }

    @Override
    public void onDestroyView() {
        DongxiApplication.getInstance().getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onProfileRefreshed(ProfileRefreshedEvent event) {
        User user = event.getUser();
        // Ignores refreshes for other users and any refresh while logged out. Example: with user
        // 42 shown, an event for user 42 updates the counts and avatar, while one for user 7 is
        // dropped.
        if (mUser != null && mUser.id.equals(user.id)) {
            this.mUser = user;
            initUserView();
        }
    }

    @Subscribe
    public void onSessionChanged(SessionChangedEvent event) {
        // True for both defined actions; a null action type falls through and leaves the view as
        // it is.
        if (event.isLoginAction() || event.isLogoutAction()) {
            // On logout mUser becomes null, so initUserView switches to the login-button layout.
            this.mUser = event.isLoginAction() ? event.getUser() : null;
            initUserView();
        }
    }

    private void initUser() {
        // A null current user makes the first render use the logged-out layout.
        mUser = DongxiApplication.getInstance().getAccountController().getCurrentUser();
    }

    private void initUserView() {

        if (mUser != null) {

            mNickname.setText(mUser.name);
            mUserDoulistCount.setText(String.valueOf(mUser.doulistCount));
            mUserStoryCount.setText(String.valueOf(mUser.storyCount));
            mUserLikesCount.setText(String.valueOf(mUser.likesCount));
            // The listener acts only on success, replacing the loaded image with a rounded copy
            // from ImageUtils; start, failure and cancel leave mAvatar unchanged.
            ImageLoader.getInstance().displayImage(mUser.avatar, mAvatar, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Bitmap circleBitmap = ImageUtils.getRoundedCornerBitmap(bitmap);
                    mAvatar.setImageBitmap(circleBitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });

            // Logged-in layout: hides the login button and shows the user info, divider and
            // publish button; the else branch reverses all four settings.
            mLoginButton.setVisibility(View.GONE);
            mUserInfoLayout.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
            mPublishButton.setVisibility(View.VISIBLE);

        } else {

            mLoginButton.setVisibility(View.VISIBLE);
            mUserInfoLayout.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mPublishButton.setVisibility(View.GONE);

        }
    }


}
