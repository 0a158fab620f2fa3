/*
 * Shows a paged explore feed of story and doulist cards in whichever of a card list or a staggered
 * card grid the layout provides, with pull-to-refresh, a load-more footer and paging triggered by
 * scrolling. initFeed and refreshFeed request the feed with "0" as the until id, and loadMoreFeed
 * passes mLastStoryId instead. All three go through loadFeed, whose responses reach updateView,
 * which rebuilds or extends the one mCards list behind both adapters. Story card actions record
 * the card and story in mMaintainCard and mStory, so that onResume can copy a story saved in
 * preferences back into that card. Views must be injected in onCreateView before initFeed runs
 * from onActivityCreated.
 */
package com.talderex.dongxi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.FeedItem;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.EmptyView;
import com.talderex.dongxi.view.FooterView;
import com.talderex.dongxi.view.PromotionView;
import com.talderex.dongxi.view.RecommendDoulistCard;
import com.talderex.dongxi.view.RecommendStoryCard;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;
import it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class RecommendFragment extends BaseFragment
        implements RecommendStoryCard.OnActionClickListener, OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Feed id of the last item of the most recent non-empty page, passed as the until id for the
     * next page. It stays null until the first page arrives, and onScroll does not page while it
     * is empty.
     */
    private String mLastStoryId;

    @InjectView(R.id.pulltorefreshlayout_recommend)
    PullToRefreshLayout mPullToRefreshLayout;

    @InjectView(R.id.cardlistview_recommend)
    @Optional
    CardListView mCardListView;

    @InjectView(R.id.cardgridview_recommend)
    @Optional
    CardGridStaggeredView mCardGridView;

    @InjectView(R.id.empty)
    EmptyView mEmpty;

    private List<Card> mCards;
    private CardArrayAdapter mCardArrayAdapter;
    private CardGridStaggeredArrayAdapter mCardGridAdapter;
    private FooterView mFooterView;
    private PromotionView mPromotionHeader;

    /**
     * Card and story the user last opened or acted on; syncStatus redraws only this card.
     */
    private RecommendStoryCard mMaintainCard;
    private Story mStory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatUtils.analysisExploreFeed(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a story changed on a screen opened from a card is shown when
        // the user comes back.
        syncStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_recommend, container, false);
        ButterKnife.inject(this, view);
        // Every child can start a pull, and a pull calls onRefreshStarted, which runs refreshFeed.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);
        // Only the widget that the layout provides gets this fragment as its scroll listener.
        if (mCardListView != null) {
            mCardListView.setOnScrollListener(this);
        }

        if (mCardGridView != null) {
            mCardGridView.setOnScrollListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFeed();
    }

    private void syncStatus() {
        // Nothing to sync until a card has been opened or acted on and at least one adapter
        // exists.
        if (mMaintainCard == null || mStory == null
                || (mCardArrayAdapter == null && mCardGridAdapter == null)) {
            return;
        }

        String temp = PreferenceUtils.getMaintainStory(getActivity());
        if (!TextUtils.isEmpty(temp)) {
            Story story = DongxiApplication.getInstance().getGson().fromJson(temp, Story.class);
            // A saved story whose feed id differs from mStory's is ignored, so it cannot overwrite
            // an unrelated card.
            if (story != null && TextUtils.equals(story.getFeedId(), mStory.getFeedId())) {
                mMaintainCard.setStory(story);
                mMaintainCard.invalidate();
            }
        }
    }

    private void initFeed() {
        if (mCardListView != null) {
            // The promotion header exists only in the list layout, and it is added here, before
            // the first response sets the adapter.
            mPromotionHeader = new PromotionView(getActivity());
            mCardListView.addHeaderView(mPromotionHeader);
        }

        Response.Listener<ResultSet<FeedItem>> listener = new Response.Listener<ResultSet<FeedItem>>() {
            @Override
            public void onResponse(ResultSet<FeedItem> response) {
                // A first page with items hides the empty view. A null, dataless or empty response
                // shows the is_empty text instead.
                if (response != null && response.data != null && !response.data.isEmpty()) {
                    mEmpty.setVisibility(View.GONE);
                    updateView(response.data, true);

                    // updateView creates the adapters lazily, so they can only be attached after
                    // it has run.
                    if (mCardListView != null && mCardArrayAdapter != null) {
                        mCardListView.setAdapter(mCardArrayAdapter);
                    }

                    if (mCardGridView != null && mCardGridAdapter != null) {
                        mCardGridView.setAdapter(mCardGridAdapter);
                    }
                } else {
                    mEmpty.showText(R.string.is_empty);
                }
            }
        };

        loadFeed(String.valueOf(0), listener);
    }

    public void refreshFeed() {
        // The spinner is shown here as well because refreshFeed is public and can be called
        // without a pull gesture. Both response branches end it, and loadFeed's error listener
        // ends it on failure.
        mPullToRefreshLayout.setRefreshing(true);
        Response.Listener<ResultSet<FeedItem>> listener = new Response.Listener<ResultSet<FeedItem>>() {
            @Override
            public void onResponse(ResultSet<FeedItem> response) {
                if (response != null && response.data != null && !response.data.isEmpty()) {
                    // isRefresh set to true replaces all current cards. An empty response leaves
                    // the old cards on screen.
                    updateView(response.data, true);

                    if (mCardListView != null && mCardArrayAdapter != null) {
                        mCardListView.setAdapter(mCardArrayAdapter);
                    }

                    if (mCardGridView != null && mCardGridAdapter != null) {
                        mCardGridView.setAdapter(mCardGridAdapter);
                    }
                    mPullToRefreshLayout.setRefreshComplete();
                } else {
                    mPullToRefreshLayout.setRefreshComplete();
                }
            }
        };

        loadFeed(String.valueOf(0), listener);

        // Refreshed at the same time as the feed request, and only when the list layout created
        // the header.
        if (mPromotionHeader != null) {
            mPromotionHeader.refresh();
        }
    }

    private void loadMoreFeed(String untilId) {
        Response.Listener<ResultSet<FeedItem>> listener = new Response.Listener<ResultSet<FeedItem>>() {
            @Override
            public void onResponse(ResultSet<FeedItem> response) {
                // An empty page leaves mLastStoryId unchanged and switches the footer to no_more,
                // dropping its get_more callback.
                if (response != null && response.data != null && !response.data.isEmpty()) {
                    updateView(response.data, false);
                } else {
                    if (mFooterView != null) {
                        mFooterView.showText(R.string.no_more);
                    }
                }
            }
        };

        loadFeed(untilId, listener);
        StatUtils.analysisExploreNextPage(getActivity());
    }

    private void loadFeed(String untilId, Response.Listener<ResultSet<FeedItem>> listener) {
        // On failure, ends any refresh spinner and hides the empty view. When a footer exists, it
        // is reset to get_more so the user can tap to try again.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleException(getActivity(), error);
                mPullToRefreshLayout.setRefreshComplete();
                mEmpty.setVisibility(View.GONE);
                if (mFooterView != null) {
                    updateFootView();
                }
            }
        };

        // Each request asks for 18 items and is tagged with this fragment.
        BaseApiRequest<ResultSet<FeedItem>> request = ApiUtils.getFeedRequest(untilId, 18, listener, errorListener);
        addRequest(request.setTag(this));
    }

    private void updateView(List<FeedItem> addedFeedItemList, boolean isRefresh) {

        // An empty list returns here, leaving mCards, the adapters and mLastStoryId untouched.
        if (addedFeedItemList.size() == 0) {
            return;
        }

        if (mCards == null) {
            mCards = new ArrayList<Card>();
        }

        // A refresh clears the cards and refills them, while a page loaded from scrolling or the
        // footer is appended.
        if (isRefresh) {
            mCards.clear();
        }

        for (FeedItem currentFeedItem : addedFeedItemList) {
            // Items that are neither a Story nor a Doulist get no card.
            if (currentFeedItem instanceof Story) {
                RecommendStoryCard card = new RecommendStoryCard(getActivity(), (Story) currentFeedItem);
                card.setOnActionClickListener(this);
                mCards.add(card);
            }

            if (currentFeedItem instanceof Doulist) {
                Doulist doulist = (Doulist) currentFeedItem;
                if (doulist != null) {
                    RecommendDoulistCard card = new RecommendDoulistCard(getActivity(), doulist);
                    card.setOnClickListener(new Card.OnCardClickListener() {
                        @Override
                        public void onClick(Card card, View view) {
                            // The doulist id must be numeric text, because Integer.parseInt throws
                            // otherwise.
                            UIUtils.showDoulist(getActivity(), Integer.parseInt(doulist.id));
                            StatUtils.analysisTapDoulist(getActivity(), doulist.id, doulist.ref,
                                    "explore_screen");
                        }
                    });
                    mCards.add(card);
                }
            }
        }

        // Both adapters wrap the same mCards list object. The first call creates the adapter, and
        // later calls only notify it, which is enough because the list was changed in place.
        if (mCardListView != null) {
            if (mCardArrayAdapter == null) {
                mCardArrayAdapter = new CardArrayAdapter(getActivity(), mCards);
            } else {
                mCardArrayAdapter.notifyDataSetChanged();
            }
        }

        if (mCardGridView != null) {
            if (mCardGridAdapter == null) {
                mCardGridAdapter = new CardGridStaggeredArrayAdapter(getActivity(), mCards);
            } else {
                mCardGridAdapter.notifyDataSetChanged();
            }
        }

        // For example, a page of 18 items whose last feed id is "x" sets mLastStoryId to "x", and
        // the next loadMoreFeed("x") asks for the items after it.
        mLastStoryId = addedFeedItemList.get(addedFeedItemList.size() - 1).getFeedId();
        updateFootView();
    }

    /**
     * getFooterView creates a single FooterView, which is attached to the list or grid the first
     * time. Every call then resets it to get_more, with a callback that shows progress and loads
     * the page after mLastStoryId.
     */
    private void updateFootView() {
        if (mFooterView == null) {

            if (mCardListView != null) {
                mCardListView.addFooterView(getFooterView());
            }

            if (mCardGridView != null) {
                mCardGridView.addFooterView(getFooterView());
            }

        }

        mFooterView.showText(getActivity().getString(R.string.get_more), new FooterView.CallBack() {
            @Override
            public void callBack() {
                mFooterView.showProgress();
                loadMoreFeed(mLastStoryId);
            }
        });
    }

    protected FooterView getFooterView() {
        if (mFooterView == null) {
            mFooterView = new FooterView(getActivity());
        }

        return mFooterView;
    }

    @Override
    public void onLike(Story story, RecommendStoryCard card) {
        // Liking, unliking, adding to a doulist and replying all need a logged-in account, and
        // they open the login screen instead. Opening a story with onClick does not check this.
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(getActivity());
            return;
        }

        // The card is redrawn at once with the story after like has run on it.
        mStory = story;
        story.like(((BaseActivity) getActivity()));
        card.setStory(story);
        card.invalidate();
        StatUtils.analysisLike(getActivity(), story.id, story.ref, "explore_screen");
    }

    @Override
    public void onUnlike(Story story, RecommendStoryCard card) {
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(getActivity());
            return;
        }
        mStory = story;
        story.unlike(((BaseActivity) getActivity()));
        card.setStory(story);
        card.invalidate();
        StatUtils.analysisUnlike(getActivity(), story.id, story.ref, "explore_screen");
    }

    @Override
    public void onClick(Story story, RecommendStoryCard card) {
        // Records the card before the story screen opens, so that syncStatus can update it when
        // this fragment resumes.
        mMaintainCard = card;
        mStory = story;
        UIUtils.showStory(getActivity(), story, false);
        if (story != null) {
            StatUtils.analysisTapStory(getActivity(), story.id, story.ref, "explore_screen");
        }

    }

    @Override
    public void addToDoulist(Story story, RecommendStoryCard card) {
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(getActivity());
            return;
        }

        mMaintainCard = card;
        mStory = story;
        UIUtils.showAddToDoulist(getActivity(), story);
    }

    @Override
    public void reply(Story story, RecommendStoryCard card) {
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(getActivity());
            return;
        }

        mMaintainCard = card;
        mStory = story;
        // Opens the same story screen as onClick, but with true as the last argument where onClick
        // passes false.
        UIUtils.showStory(getActivity(), story, true);
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshFeed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * totalItemCount value at which onScroll last started a page load.
     */
    private int totalLoadedCount;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list is reached, at most once per item count
        boolean loadMore = (totalItemCount != totalLoadedCount) && (firstVisibleItem + visibleItemCount) >= totalItemCount;

        if (loadMore) {
            // For example, with 20 items and items 15 to 19 visible, 15 + 5 >= 20 and 20 differs
            // from the stored 0, so a load starts and 20 is stored. Later scroll events at 20
            // items do nothing until the item count changes.
            totalLoadedCount = totalItemCount;

            // No paging starts before the first page has set mLastStoryId.
            if (!TextUtils.isEmpty(mLastStoryId)) {
                mFooterView.showProgress();
                loadMoreFeed(mLastStoryId);
            }
        }
    }

}
