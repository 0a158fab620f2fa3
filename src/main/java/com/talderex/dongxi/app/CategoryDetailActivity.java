/*
 * Shows a category's hot content: a list header with two featured doulists and a grid of secondary
 * categories, and below it a two-column story feed loaded page by page. onCreate reads the
 * Category from the intent, builds the header and footer, attaches the adapter, and fires two
 * requests built by ApiUtils and tagged with this activity. The feed pages with mLastStoryId as
 * its cursor, and the next page is triggered either by scrolling to the end of the list or by
 * tapping the footer. The activity also listens on the application's event bus so that
 * subscription changes re-render a matching featured doulist, and header clicks open doulists or
 * categories while recording stats.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.SecondaryCategoryAdapter;
import com.talderex.dongxi.adapter.twocolumnlist.StoryListTwoColumnAdapter;
import com.talderex.dongxi.event.SubscriptionChangedEvent;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.HotContent;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.GestureListener.OnDouLeftRightSwipeTouchListener;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.FooterView;
import com.talderex.dongxi.view.RegularGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 类目专属每日热点 二级类目
 */
public class CategoryDetailActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Filled by ButterKnife.inject in onCreate; the header, the footer and the feed adapter are
     * all attached to this one list.
     */
    @InjectView(R.id.lv_secondary_category) ListView mStoryListView;

    private RegularGridView mSecondaryCategories;
    private View HotDoulist1;
    private View HotDoulist2;
    private TextView mHotDoulistTitle1;
    private ImageView mHotDoulistImage1;
    private TextView mHotDoulistFollowCount1;
    private TextView mHotDoulistStoryCount1;
    private TextView mHotDoulistTitle2;
    private ImageView mHotDoulistImage2;
    private TextView mHotDoulistFollowCount2;
    private TextView mHotDoulistStoryCount2;

    /**
     * Hot doulists from the last HotContent response; stays null unless that response held at
     * least two, which keeps clicks and subscription events from doing anything.
     */
    private List<Doulist> mHotDoulist;
    /**
     * Secondary categories behind the header grid; onItemClick indexes into it by grid position.
     */
    private List<Category> mHotCategory;

    private List<Story> mStoryList;
    private StoryListTwoColumnAdapter mStoryListTwoColumnAdapter;

    /**
     * Feed id of the last story received, sent as the paging cursor; empty until the first page
     * arrives, which is what the scroll and error handlers test.
     */
    private String mLastStoryId;

    private FooterView mFooterView;

    private SecondaryCategoryAdapter mAdapter;
    private Category mCategory;

    /**
     * totalItemCount seen at the last end-of-list trigger, so repeated onScroll calls with the
     * same count fire only one request.
     */
    private int totalLoadedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_category_detail);
        // Must run before initHeader and initFooter, because both call methods on mStoryListView.
        ButterKnife.inject(this);
        DongxiApplication.getInstance().getEventBus().register(this);
        initData();
        // initData may already have called finish(), which does not stop onCreate, so return
        // before anything touches the missing category.
        if (mCategory == null) {
            return;
        }
        initActionbar();
        // Header and footer are added here, ahead of setAdapter in initHotFeed; on older platform
        // versions ListView throws if addHeaderView comes after an adapter is set.
        initHeader();
        initFooter();

        initHotFeed();

        startGetHotContent();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void initData() {
        Intent intent = getIntent();
        mCategory = intent.getParcelableExtra("extra_data_0");
        if (mCategory == null) {
            Toaster.showShort(this, R.string.category_not_exist);
            finish();
        }
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarTitle(mCategory.name);
        setActionBarIconVisible(false);
    }

    private void initHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.view_category_detail_header, null);
        mSecondaryCategories = (RegularGridView) headerView.findViewById(R.id.card_grid_view);
        HotDoulist1 = headerView.findViewById(R.id.layout_hot_doulsit_1);
        HotDoulist2 = headerView.findViewById(R.id.layout_hot_doulsit_2);
        mHotDoulistTitle1 = (TextView) headerView.findViewById(R.id.tv_today_hot_doulist_title_1);
        mHotDoulistImage1 = (ImageView) headerView.findViewById(R.id.iv_today_hot_doulist_image_1);
        mHotDoulistFollowCount1 = (TextView) headerView.findViewById(R.id.tv_today_hot_doulist_follow_count_1);
        mHotDoulistStoryCount1 = (TextView) headerView.findViewById(R.id.tv_today_hot_doulist_story_count_1);
        mHotDoulistTitle2 = (TextView) headerView.findViewById(R.id.tv_today_hot_doulist_title_2);
        mHotDoulistImage2 = (ImageView) headerView.findViewById(R.id.iv_today_hot_doulist_image_2);
        mHotDoulistFollowCount2 = (TextView) headerView.findViewById(R.id.tv_today_hot_doulist_follow_count_2);
        mHotDoulistStoryCount2 = (TextView) headerView.findViewById(R.id.tv_today_hot_doulist_story_count_2);

        // Both featured slots share this activity's onClick, which tells them apart by view id.
        HotDoulist1.setOnClickListener(this);
        HotDoulist2.setOnClickListener(this);
        mSecondaryCategories.setOnItemClickListener(this);

        mStoryListView.addHeaderView(headerView);
    }

    private void initFooter() {
        View footerView = getLayoutInflater().inflate(R.layout.view_empty_footer, null);
        mFooterView = (FooterView) footerView.findViewById(R.id.footer);
        mStoryListView.addFooterView(footerView);
    }

    /**
     * The adapter wraps mStoryList itself, so new pages appear through addAll on that list
     * followed by notifyDataSetChanged.
     */
    private void initHotFeed() {
        mStoryList = new ArrayList<>();
        mStoryListTwoColumnAdapter = new StoryListTwoColumnAdapter(this, mStoryList);
        mStoryListView.setAdapter(mStoryListTwoColumnAdapter);
        mStoryListView.setOnScrollListener(this);

        // The first page is requested directly with mLastStoryId still null, since the scroll
        // trigger only loads once a cursor exists.
        startGetHotFeed();
    }

    private void startGetHotFeed() {
        Response.Listener<ResultSet<Story>> callBack = new Response.Listener<ResultSet<Story>>() {
            @Override
            public void onResponse(ResultSet<Story> storyResultSet) {
                // A null or empty result counts as the end of the feed.
                boolean hasMore = false;
                if (storyResultSet != null && !storyResultSet.data.isEmpty()) {
                    // The cursor for the next request is the feed id of the last story in this
                    // page.
                    mLastStoryId = storyResultSet.data.get(storyResultSet.data.size()-1).getFeedId();
                    mStoryList.addAll(storyResultSet.data);
                    mStoryListTwoColumnAdapter.notifyDataSetChanged();

                    // A full page means more may follow: 18 stories leave the footer offering
                    // more, while 12 mark the end.
                    hasMore = storyResultSet.data.size() >= 18;
                }
                updateFootView(hasMore);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorHandler.handleException(CategoryDetailActivity.this, volleyError);
                // A retry prompt is shown only after some page has loaded; a failed first page
                // leaves the footer as it was.
                if (!TextUtils.isEmpty(mLastStoryId)) {
                    updateFootView(true);
                }
            }
        };
        // Asks for 18 stories of this category after mLastStoryId; the tag marks the request as
        // belonging to this activity.
        BaseApiRequest<ResultSet<Story>> request = ApiUtils.getHotFeed(mCategory.id, mLastStoryId, 18, callBack, errorListener);
        request.setTag(this);
        addRequest(request);
    }

    private void startGetHotContent() {
        Response.Listener<HotContent> callBack = new Response.Listener<HotContent>() {
            @Override
            public void onResponse(HotContent hotContent) {
                if (hotContent != null) {
                    // hotDoulists and hotCategories are dereferenced directly, so a non-null
                    // response must carry both.
                    initHotDoulist(hotContent.hotDoulists.data);
                    initHotCategory(hotContent.hotCategories.data);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorHandler.handleException(CategoryDetailActivity.this, volleyError);
            }
        };
        BaseApiRequest<HotContent> request = ApiUtils.getHotContent(mCategory.id, callBack, errorListener);
        request.setTag(this);
        addRequest(request);
    }

    private void initHotDoulist(List<Doulist> doulists) {
        // Both header slots are filled together; with fewer than two doulists nothing is shown and
        // mHotDoulist keeps its previous value.
        if (doulists == null || doulists.size() < 2) {
            return;
        }
        mHotDoulist = doulists;
        Doulist doulist1 = doulists.get(0);
        Doulist doulist2 = doulists.get(1);
        refreshHotDoulist1(doulist1);
        refreshHotDoulist2(doulist2);
    }

    private void refreshHotDoulist1(Doulist doulist) {
        if (doulist != null) {
            // The image URL comes from the picture variant that getSuitablePicture picks for this
            // context; each count is shown as the localized label, a space, then the number.
            ImageLoader.getInstance().displayImage(doulist.picture.getSuitablePicture(this).url, mHotDoulistImage1);
            mHotDoulistTitle1.setText(doulist.title);
            mHotDoulistFollowCount1.setText(getString(R.string.follow) + " " + doulist.followsCount);
            mHotDoulistStoryCount1.setText(getString(R.string.story) + " " + doulist.itemsCount);
        }

    }

    private void refreshHotDoulist2(Doulist doulist) {
        if (doulist != null) {
            ImageLoader.getInstance().displayImage(doulist.picture.getSuitablePicture(this).url, mHotDoulistImage2);
            mHotDoulistTitle2.setText(doulist.title);
            mHotDoulistFollowCount2.setText(getString(R.string.follow) + " " + doulist.followsCount);
            mHotDoulistStoryCount2.setText(getString(R.string.story) + " " + doulist.itemsCount);
        }
    }

    /**
     * A later response replaces both the list and the adapter.
     */
    private void initHotCategory(List<Category> categories) {
        mHotCategory = categories;
        mAdapter = new SecondaryCategoryAdapter(this, categories);
        mSecondaryCategories.setAdapter(mAdapter);
    }

    private void initGesture() {
        if (mStoryListView != null) {
            mStoryListView.setOnTouchListener(new OnDouLeftRightSwipeTouchListener(CategoryDetailActivity.this) {
                @Override
                public void onSwipeLeft() {
                }

                @Override
                public void onSwipeRight() {
                    CategoryDetailActivity.this.onBackPressed();
                }
            });
        }
    }

    /**
     * false shows the end text; true shows a tappable prompt whose tap switches to a spinner and
     * fetches the next page.
     */
    private void updateFootView(boolean hasMore) {
        if (!hasMore) {
            mFooterView.showText(getString(R.string.no_more));
        } else {
            mFooterView.showText(getString(R.string.get_more), new FooterView.CallBack() {
                @Override
                public void callBack() {
                    mFooterView.showProgress();
                    startGetHotFeed();
                }
            });
        }
    }
    
    /**
     * Delivered through the Otto bus registered in onCreate; the event's doulist is matched by id
     * against the two featured slots, and only a matching slot's views are redrawn.
     */
    @Subscribe
    public void onSubscriptionChanged(SubscriptionChangedEvent event) {
        Doulist doulist = event.getDoulist();
        if (mHotDoulist == null || doulist == null) {
            return;
        }
        
        if (mHotDoulist.size() > 0 && mHotDoulist.get(0).id.equals(doulist.id)) {
            refreshHotDoulist1(doulist);
        }
        
        if (mHotDoulist.size() > 1 && mHotDoulist.get(1).id.equals(doulist.id)) {
            refreshHotDoulist2(doulist);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_hot_doulsit_1) {
            if (mHotDoulist != null && mHotDoulist.size() > 0) {
                Doulist doulist = mHotDoulist.get(0);
                // Doulist ids are strings but showDoulist takes an int, so Integer.parseInt throws
                // NumberFormatException for a non-numeric id. Both stat calls record the tap with
                // the screen name and the parent category id.
                UIUtils.showDoulist(CategoryDetailActivity.this, Integer.parseInt(doulist.id));
                StatUtils.analysisTapDoulist(this, doulist.id, doulist.ref, "hot_category_screen", mCategory.id);
                StatUtils.analysisTapHotCategoryDoulist(this, doulist.id, doulist.ref, "hot_category_screen", mCategory.id);
            }
        } else if (view.getId() == R.id.layout_hot_doulsit_2) {
            if (mHotDoulist != null && mHotDoulist.size() > 1) {
                Doulist doulist = mHotDoulist.get(1);
                UIUtils.showDoulist(CategoryDetailActivity.this, Integer.parseInt(mHotDoulist.get(1).id));
                StatUtils.analysisTapDoulist(this, doulist.id, doulist.ref, "hot_category_screen", mCategory.id);
                StatUtils.analysisTapHotCategoryDoulist(this, doulist.id, doulist.ref, "hot_category_screen", mCategory.id);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCategory != null) {
            // A position at or beyond mHotCategory.size(), for example 6 when there are 6
            // categories, opens the full secondary category list and logs -1 instead of a category
            // id.
            if (position >= mHotCategory.size()) {
                UIUtils.showAllSecondaryCategory(CategoryDetailActivity.this, mCategory);
                StatUtils.analysisTapCategoryHotCategory(this, "-1");
            } else {
                Category category = mHotCategory.get(position);
                UIUtils.showCategoryStoryFeed(CategoryDetailActivity.this, category,mCategory.name);
                StatUtils.analysisTapCategoryHotCategory(this, category.id);

            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row reaches totalItemCount, which also counts the header and
        // footer rows. Example: 20 rows, first visible 14, 6 visible gives 20 >= 20; if
        // totalLoadedCount is not already 20 it becomes 20, and later scroll callbacks at 20 rows
        // are ignored until a new page grows the count.
        boolean loadMore = totalItemCount != totalLoadedCount && (firstVisibleItem + visibleItemCount) >= (totalItemCount);

        if (loadMore) {
            totalLoadedCount = totalItemCount;

            // No cursor means the first page is still pending or never arrived, so only the count
            // is recorded.
            if (!TextUtils.isEmpty(mLastStoryId)) {
                mFooterView.showProgress();
                startGetHotFeed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatUtils.analysisSecondaryCategoryView(this);
    }

    /**
     * Returns the category read from the intent, or null if the extra was missing.
     */
    public Category getCategory() {
        return mCategory;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus that onCreate registered on.
        DongxiApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }
}
