/*
 * Shows one user's profile header above a paged grid of that user's doulists, created stories or
 * liked stories, fetched by Volley requests of 20 items each. onResume loads the user once, then
 * fills the header and opens the default tab. Tab clicks, scrolling to the bottom and event-bus
 * events all lead into updateDoulistView or updateStoryView. These share mData, mAdapter,
 * mCurrentTab and the paging counters: a start of 0 resets paging and replaces the adapter, while
 * any later start appends to mData. The isProfileFilled and isListFilled flags let either the
 * profile or the list finish first.
 */
package com.talderex.dongxi.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.cardgrid.BaseCardGridAdapter;
import com.talderex.dongxi.adapter.cardgrid.DoulistCardGridAdapter;
import com.talderex.dongxi.adapter.cardgrid.StoryCardGridAdapter;
import com.talderex.dongxi.event.DoulistChangedEvent;
import com.talderex.dongxi.event.DoulistDeletedEvent;
import com.talderex.dongxi.event.DoulistStoryRemovedEvent;
import com.talderex.dongxi.event.ProfileRefreshedEvent;
import com.talderex.dongxi.event.StoryPublishedEvent;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.ImageUtils;
import com.talderex.dongxi.utility.NumberUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.EmptyView;
import com.talderex.dongxi.view.HeaderGridView;
import com.talderex.dongxi.view.ProfileTab;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends BaseFragment {

    /**
     * Selects which list the grid shows. mDefaultTab picks the first list opened, while
     * mCurrentTab drives loadMore and the analytics tag on story taps.
     */
    public enum Tab {
        DOULIST, CREATED_STORY, LIKED_STORY
    }

    /**
     * Called by initUser once the user request succeeds, before the refreshed user is broadcast on
     * the event bus.
     */
    public interface OnUserLoadedListener {
        void onUserLoaded();
    }

    /**
     * Page size for every doulist and story request. Each later page starts at mData.size(), so
     * pages begin at 0, 20, 40 and so on.
     */
    private static final int CHUNK_SIZE = 20;

    @InjectView(R.id.empty)
    EmptyView mEmpty;

    @InjectView(R.id.footer_progress)
    EmptyView mFooterProgress;

    @InjectView(R.id.user_subject_list_gridview)
    HeaderGridView mGridView;

    /**
     * Created in onCreateView before the event bus registration, so the subscriber methods that
     * use it find it set.
     */
    protected GridHeaderViewHolder mGridHeader;

    /**
     * Replaced with a new doulist or story adapter on each first-page load. Later pages only call
     * notifyDataSetChanged on it.
     */
    private BaseCardGridAdapter mAdapter;

    private User mUser;

    private Tab mDefaultTab;

    private Tab mCurrentTab;

    /**
     * Items of the current tab in grid order. A first page replaces it and later pages append to
     * it; its size is the start offset for the next request.
     */
    private List<?> mData = new ArrayList<Object>();

    private AdapterView.OnItemClickListener mGridOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ignore header view
            int actualPosition = position - mGridView.getHeaderViewCount() * 2;
            // The offset subtracts two cells per header. For example, with one header, position 2
            // maps to item 0, and taps on header cells give a negative index and return here.
            if (actualPosition >= mData.size() || actualPosition < 0) return;
            if (mData == null) return;
            Object item = mData.get(actualPosition);
            if (item == null) return;

            // Story taps open the story and log an analytics event tagged by the tab they came
            // from. Taps on any other tab log nothing here.
            if (item instanceof Story) {
                Story story = (Story) item;
                UIUtils.showStory(getActivity(), story, false);
                switch (mCurrentTab) {
                    case LIKED_STORY:
                        StatUtils.analysisTapStory(getActivity(), story.id, story.ref,
                                "user_like_screen", mUser.id);
                        break;
                    case CREATED_STORY:
                        StatUtils.analysisTapStory(getActivity(), story.id, story.ref,
                                "user_post_screen", mUser.id);
                        break;
                    default:
                        break;
                }
            } else if (item instanceof Doulist) {
                Doulist doulist = (Doulist) item;
                // The doulist id is a string; Integer.parseInt throws NumberFormatException if it
                // is not numeric.
                UIUtils.showDoulist(getActivity(), Integer.parseInt(doulist.id));
                StatUtils.analysisTapDoulist(getActivity(), doulist.id, doulist.ref,
                        "user_doulist_screen");
            }
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A load starts only once scrolling settles, the list is filled and onScroll has armed
            // it. Clearing mCanLoadMore right after allows one page request per arming.
            if (scrollState == SCROLL_STATE_IDLE && isListFilled && mCanLoadMore) {
                loadMore();
                mCanLoadMore = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // This is the index one past the last visible cell. For example, firstVisibleItem 16
            // with 8 visible cells gives 24, which meets a totalItemCount of 24.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            // Arms loading only when the last visible cell reaches the end of the list, moves past
            // the last point that armed it, and the loaded data is still short of the server total,
            // so the same bottom position does not arm twice.
            if (lastInScreen >= totalItemCount && lastInScreen > mLastLoadItem
                    && totalItemCount > 0 && mData.size() < mTotal) {
                mCanLoadMore = true;
                mLastLoadItem = lastInScreen;
            }
        }

        // Requests the next page for the current tab, starting at the number of items already
        // loaded. It falls back to mDefaultTab when no tab is set.
        private void loadMore() {
            if (mCurrentTab == null) mCurrentTab = mDefaultTab;
            switch (mCurrentTab) {
                case LIKED_STORY:
                    updateStoryView(mData.size(), ApiUtils.UserStoryType.LIKES);
                    break;
                case CREATED_STORY:
                    updateStoryView(mData.size(), ApiUtils.UserStoryType.CREATED);
                    break;
                case DOULIST:
                    updateDoulistView(mData.size());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by onScroll when the bottom is reached and more items remain; consumed and cleared by
     * onScrollStateChanged.
     */
    private boolean mCanLoadMore = false;

    /**
     * Server-reported item count for the current tab, taken from each response. onScroll compares
     * it with mData.size() to decide whether more pages exist.
     */
    private int mTotal;

    /**
     * The last lastInScreen value that armed a load. It is reset to 0 with each first page so a
     * new list can arm again from its bottom.
     */
    private int mLastLoadItem = 0;

    /**
     * Extra grid header holding a publish button. It is added only on the signed-in user's
     * created-stories tab and removed when another tab loads.
     */
    View publishView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_user, container, false);
        View headerView = inflater.inflate(R.layout.view_user_header, null);

        // Binds mEmpty, mFooterProgress and mGridView, which the lines below use at once.
        ButterKnife.inject(this, rootView);

        mGridHeader = new GridHeaderViewHolder(headerView);
        mGridView.addHeaderView(mGridHeader.view);
        mGridView.setOnScrollListener(mScrollListener);

        // Starts on a full spinner with both fill flags cleared, so the spinner stays until both
        // the profile and the first page have loaded.
        mEmpty.showProgress();
        isListFilled = false;
        isProfileFilled = false;

        // Registered here and unregistered in onDestroyView, so the subscriber methods only run
        // while the views exist.
        DongxiApplication.getInstance().getEventBus().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        DongxiApplication.getInstance().getEventBus().unregister(this);
        // Clearing this makes the next onResume reload the user and the default tab into the new
        // view.
        mInitialized = false;
        super.onDestroyView();
    }

    @Subscribe
    public void onProfileRefreshed(ProfileRefreshedEvent event) {
        User user = event.getUser();
        // The header is redrawn only when the event concerns the user shown here.
        if (mUser != null && mUser.id.equals(user.id)) {
            mUser = user;
            mGridHeader.initProfile(mUser);
        }
    }

    @Subscribe
    public void onDoulistDeleted(DoulistDeletedEvent event) {
        // Any deletion makes DOULIST the current tab and reloads it from the start, whatever tab
        // was showing.
        updateDoulistView(0);
        User user = event.getUser();
        Doulist doulist = event.getDoulist();
        // Only when the shown user deleted a doulist they own does this post a profile refresh,
        // which onProfileRefreshed here also receives to redraw the header counts.
        if (mUser != null && mUser.id.equals(user.id) && doulist.getOwner() != null
                && doulist.getOwner().id.equals(mUser.id)) {
            DongxiApplication.getInstance().getEventBus().post(new ProfileRefreshedEvent(mUser));
        }
    }

    @Subscribe
    public void onDoulistChanged(DoulistChangedEvent event) {
        updateDoulistView(0);
        // This notifies the adapter currently set; the reload's response later replaces it with a
        // new one.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onDoulistStoryRemoved(DoulistStoryRemovedEvent event) {
        updateDoulistView(0);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onStoryPublished(StoryPublishedEvent event) {
        // A newly published story switches to the created-stories tab and highlights it as a tap
        // would, but without the analytics call.
        mCurrentTab = Tab.CREATED_STORY;
        updateStoryView(0, ApiUtils.UserStoryType.CREATED);
        mGridHeader.mCreatedStoryTab.setAsUniqueCurrent();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments come from newInstance. Without them mUser stays null here and falls back to
        // the signed-in user in onResume.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUser = bundle.getParcelable("extra_data_0");
            mDefaultTab = (Tab) bundle.getSerializable("extra_data_1");
            mCurrentTab = mDefaultTab;
        }
    }

    /**
     * Guards onResume so the user and first page load once per view. onDestroyView clears it.
     */
    private boolean mInitialized = false;

    @Override
    public void onResume() {
        super.onResume();
        // With no user argument, the fragment shows the signed-in account.
        if (mUser == null) {
            mUser = DongxiApplication.getInstance().getAccountController().getCurrentUser();
        }

        if (!mInitialized) {
            mInitialized = true;
            initUser(new OnUserLoadedListener() {

                @Override
                public void onUserLoaded() {
                    // initGridView sends the first tab's request before initProfile sets
                    // isCurrentUser. The response callback runs only after this listener returns,
                    // so the created-stories response can read the flag to decide on the publish
                    // header.
                    initGridView();
                    mGridHeader.initProfile(mUser);
                    isProfileFilled = true;
                    // the list loaded first, so the empty view can go now
                    if (isListFilled) mEmpty.hide();
                }
            });
        }
    }

    private void initUser(final OnUserLoadedListener listener) {
        // With no user no request is sent, so onUserLoaded never runs and the grid stays on its
        // spinner.
        if (mUser == null) return;
        Request request = ApiUtils.getUser(mUser.id, new Response.Listener<User>() {

            @Override
            public void onResponse(User user) {
                mUser = user;
                listener.onUserLoaded();
                // broadcast the refreshed user
                DongxiApplication.getInstance().getEventBus().post(new ProfileRefreshedEvent(user));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorHandler.handleException(getActivity(), volleyError);
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    private void initGridView() {
        mGridView.setOnItemClickListener(mGridOnClickListener);
        // Opens the default tab through the header's click handlers, so the first load also
        // highlights that tab and logs the same event as a tap.
        switch (mDefaultTab) {
            case LIKED_STORY:
                mGridHeader.onClickUpdateLikedStory();
                break;
            case CREATED_STORY:
                mGridHeader.onClickUpdateCreatedStory();
                break;
            case DOULIST:
                mGridHeader.onClickUpdateDoulist();
                break;
            default:
                break;
        }
    }

    /**
     * Runs for every first page so paging starts over: no armed load, no total, and the arming
     * position back at 0.
     */
    private void resetScrollState() {
        mCanLoadMore = false;
        mTotal = 0;
        mLastLoadItem = 0;
    }

    /**
     * Fetches doulists from start. A start of 0 resets paging and replaces the grid, while any
     * other start appends a page. Every call makes DOULIST the current tab.
     */
    private void updateDoulistView(final int start) {
        if (mUser == null) return;
        mCurrentTab = Tab.DOULIST;
        if (start == 0) resetScrollState();
        onBeforeUpdating(start);
        Request request = ApiUtils.getUserDoulists(mUser.id, start, CHUNK_SIZE,
                new Response.Listener<ResultSet<Doulist>>() {

                    @Override
                    public void onResponse(ResultSet<Doulist> response) {
                        onUpdating(start, response.data);
                        // Updated on every page so onScroll stops arming once mData.size() reaches
                        // it. For example, a total of 45 gives pages at 0, 20 and 40.
                        mTotal = response.total;
                        if (start == 0) {
                            mAdapter = new DoulistCardGridAdapter(getActivity(), response.data);
                            mGridView.setAdapter(mAdapter);

                            // The publish header belongs only to created stories, so it is removed
                            // if the previous tab added it.
                            if (publishView != null) {
                                mGridView.removeHeaderView(publishView);
                                publishView = null;
                            }

                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        onUpdated(start);

                        // An empty first page swaps the spinner, or the hidden empty view, for an
                        // empty-list message.
                        if (start == 0 && response.count == 0) {
                            mEmpty.showText(R.string.user_profile_such_list_so_empty_wow);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ErrorHandler.handleException(getActivity(), volleyError);
                        // Any failed page, first or later, reports the error and then closes the
                        // hosting activity.
                        getActivity().finish();
                    }
                });
        addRequest(request.setTag(this));
    }

    /**
     * Set by initProfile when the shown user is the signed-in one. It is read only to decide on
     * the publish header.
     */
    private boolean isCurrentUser;

    private void updateStoryView(final int start, final ApiUtils.UserStoryType userStoryType) {
        if (mUser == null) return;

        if (start == 0) resetScrollState();
        // Maps the story type to its tab. Any other type returns before a request is sent.
        switch (userStoryType) {
            case CREATED:
                mCurrentTab = Tab.CREATED_STORY;
                break;
            case LIKES:
                mCurrentTab = Tab.LIKED_STORY;
                break;
            default:
                return;
        }

        onBeforeUpdating(start);
        Request request = ApiUtils.getUserStories(mUser.id, userStoryType, start, CHUNK_SIZE,
                new Response.Listener<ResultSet<Story>>() {

                    @Override
                    public void onResponse(ResultSet<Story> response) {
                        onUpdating(start, response.data);
                        mTotal = response.total;
                        if (start == 0) {
                            mAdapter = new StoryCardGridAdapter(getActivity(), response.data);
                            // for the first page
                            if (userStoryType == ApiUtils.UserStoryType.CREATED && publishView == null
                                    && isCurrentUser) {
                                // The publish header is added only on a first page, when none
                                // exists and the shown user is signed in; a reload of created
                                // stories keeps the existing one rather than adding it twice.
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                publishView = inflater
                                        .inflate(R.layout.view_user_created_publish_header, null);
                                Button button = (Button) publishView
                                        .findViewById(R.id.btn_user_created_publish);
                                button.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        UIUtils.showPublish(getActivity());
                                    }
                                });
                                mGridView.addHeaderView(publishView);
                            } else if (publishView != null && userStoryType != ApiUtils.UserStoryType.CREATED) {
                                mGridView.removeHeaderView(publishView);
                                publishView = null;
                            }

                            mGridView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        onUpdated(start);

                        if (start == 0 && response.count == 0) {
                            User currentUser = DongxiApplication.getInstance()
                                    .getAccountController().getCurrentUser();
                            // Only the signed-in user's own empty created list gets the personal
                            // message; every other empty first page gets the generic one.
                            if (userStoryType == ApiUtils.UserStoryType.CREATED && currentUser != null
                                    && currentUser.id.equals(mUser.id)) {
                                mEmpty.showText(R.string.user_profile_my_list_so_empty_wow);
                            } else {
                                mEmpty.showText(R.string.user_profile_such_list_so_empty_wow);
                            }
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ErrorHandler.handleException(getActivity(), volleyError);
                        getActivity().finish();
                    }
                });
        addRequest(request.setTag(this));
    }

    /**
     * The footer needs its height plus a margin on each side. For example, a height of 40px and a
     * margin of 8px give 56px.
     */
    private int getFooterProgressHeight() {
        int viewHeight = getResources().getDimensionPixelSize(R.dimen.profile_loading_more_height);
        int viewMargin = getResources().getDimensionPixelSize(R.dimen.profile_loading_more_margin);

        return 2 * viewMargin + viewHeight;
    }

    /**
     * Animates the grid's bottom margin over 300 ms, making room for mFooterProgress while a later
     * page loads and shrinking back when it is done.
     */
    private void switchFooterProgress(boolean isShown) {
        if (mGridView != null) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mGridView
                    .getLayoutParams();
            // The resting margin is 10px; showing the footer grows the margin to
            // getFooterProgressHeight().
            int targetMargin = 10;
            final boolean isLoading = isShown;
            if (isLoading) targetMargin = getFooterProgressHeight();
            // The animation starts from the current margin, so a reverse in mid-animation
            // continues from where the margin is.
            ValueAnimator animator = ValueAnimator.ofInt(lp.bottomMargin, targetMargin);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The layout params object is changed in place and requestLayout applies it.
                    // The footer's shown or hidden state is set again on every frame.
                    lp.bottomMargin = (Integer) animation.getAnimatedValue();
                    mGridView.requestLayout();
                    if (isLoading) {
                        mFooterProgress.showProgress();
                    } else {
                        mFooterProgress.hide();
                    }
                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * isListFilled is false while a page loads and true once it is applied. isProfileFilled turns
     * true after the header is filled, and whichever finishes second hides the empty view.
     */
    private boolean isListFilled;
    private boolean isProfileFilled;

    /**
     * Position 0 clears the grid and shows the full spinner, while later positions show the footer
     * progress instead.
     */
    protected void onBeforeUpdating(int position) {
        if (position == 0) {
            mGridView.setAdapter(null);
            mEmpty.showProgress();
        } else {
            switchFooterProgress(true);
        }
        isListFilled = false;
    }

    /**
     * The first page takes the response list as mData. Later pages append to it, which needs mData
     * to be a mutable list.
     */
    protected void onUpdating(int position, List<?> data) {
        if (position == 0) {
            mData = data;
        } else {
            ((List<Object>) mData).addAll(data);
        }
    }

    protected void onUpdated(int position) {
        // empty view for first screen, otherwise footer progress
        isListFilled = true;
        // profile data must be filled before gridview
        if (isProfileFilled) {
            // When the profile is not yet filled nothing is hidden here; onUserLoaded hides the
            // empty view instead once it sees isListFilled.
            if (position == 0) {
                mEmpty.hide();
            } else {
                switchFooterProgress(false);
            }
        }
    }

    /**
     * As an inner class, its handlers read and change the fragment's mUser, mCurrentTab and
     * isCurrentUser directly.
     */
    protected class GridHeaderViewHolder {
        private View view;

        @InjectView(R.id.user_profile_head)
        LinearLayout mProfileLayout;

        @InjectView(R.id.user_profile_avatar)
        ImageView mProfileAvatar;

        @InjectView(R.id.user_profile_name)
        TextView mProfileName;

        @InjectView(R.id.user_profile_liked_count)
        TextView mProfileLikedCount;

        @InjectView(R.id.user_profile_subscribe_count)
        TextView mProfileSubscribeCount;

        @InjectView(R.id.user_subject_subscribe_button)
        ProfileTab mSubscribeTab;

        @InjectView(R.id.user_subject_doulist_button)
        ProfileTab mDoulistTab;

        @InjectView(R.id.user_subject_created_story_button)
        ProfileTab mCreatedStoryTab;

        @InjectView(R.id.user_subject_liked_story_button)
        ProfileTab mLikedStoryTab;

        /**
         * ButterKnife fills the fields and also attaches the four tab click listeners.
         */
        public GridHeaderViewHolder(View view) {
            this.view = view;
            ButterKnife.inject(this, view);
        }

        public void initProfile(User user) {
            User currentUser = DongxiApplication.getInstance().getAccountController()
                    .getCurrentUser();
            // The subscription tab shows only on the signed-in user's own profile. The same check
            // sets isCurrentUser for the publish header.
            if (currentUser != null && user.id.equals(currentUser.id)) {
                mSubscribeTab.setVisibility(View.VISIBLE);
                isCurrentUser = true;
            } else {
                mSubscribeTab.setVisibility(View.GONE);
                isCurrentUser = false;
            }

            // The avatar is shown as loaded and then replaced with a rounded-corner copy when
            // loading completes; failures and cancellations do nothing here.
            ImageLoader.getInstance().displayImage(user.avatar, mProfileAvatar,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {}

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loadedImage = ImageUtils.getRoundedCornerBitmap(loadedImage);
                            mProfileAvatar.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {}
                    });

            mProfileName.setText(user.name);
            // Counts are passed to numberShrinker as strings for compact display.
            mProfileLikedCount.setText(NumberUtils.numberShrinker(String.valueOf(
                    user.gainedLikesCount)));
            mProfileSubscribeCount.setText(NumberUtils.numberShrinker(String.valueOf(
                    user.gainedSubscribeCount)));
            // The profile block is made visible only after its data is set.
            mProfileLayout.setVisibility(View.VISIBLE);
            
            mDoulistTab.setCount(user.doulistCount);
            mCreatedStoryTab.setCount(user.storyCount);
            mLikedStoryTab.setCount(user.likesCount);
            mSubscribeTab.setCount(user.subscribeCount);
        }

        @OnClick(R.id.user_subject_subscribe_button)
        public void onClickSubscribe() {
            User currentUser = DongxiApplication.getInstance().getAccountController()
                    .getCurrentUser();
            // Opens the signed-in user's subscriptions, not the shown user's, and does nothing
            // when nobody is signed in.
            if (currentUser != null) {
                UIUtils.showSubscription(getActivity(), currentUser.id);
            }
        }

        @OnClick(R.id.user_subject_doulist_button)
        public void onClickUpdateDoulist() {
            // Each tab handler sets its tab, reloads the list from the start, makes its tab the
            // only highlighted one and logs a tap when a user is known.
            mCurrentTab = Tab.DOULIST;
            updateDoulistView(0);
            mDoulistTab.setAsUniqueCurrent();
            if (mUser != null) StatUtils.analysisTapUserDoulist(getActivity(), mUser.id);
        }

        @OnClick(R.id.user_subject_created_story_button)
        public void onClickUpdateCreatedStory() {
            mCurrentTab = Tab.CREATED_STORY;
            updateStoryView(0, ApiUtils.UserStoryType.CREATED);
            mCreatedStoryTab.setAsUniqueCurrent();
            if (mUser != null) StatUtils.analysisTapUserPublish(getActivity(), mUser.id);
        }

        @OnClick(R.id.user_subject_liked_story_button)
        public void onClickUpdateLikedStory() {
            mCurrentTab = Tab.LIKED_STORY;
            updateStoryView(0, ApiUtils.UserStoryType.LIKES);
            mLikedStoryTab.setAsUniqueCurrent();
            if (mUser != null) StatUtils.analysisTapUserLike(getActivity(), mUser.id);
        }
    }

    /**
     * Stores the user and default tab under the keys that onAttach reads back.
     */
    public static UserFragment newInstance(User user, Tab defaultTab) {
        UserFragment f = new UserFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_data_0", user);
        bundle.putSerializable("extra_data_1", defaultTab);
        f.setArguments(bundle);
        return f;
    }

    public static UserFragment newInstance(User user) {
        // Opens on the doulist tab by default.
        return newInstance(user, Tab.DOULIST);
    }

}
