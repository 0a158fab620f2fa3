/*
 * Shows a category's hot story feed in a two-column list, loading batches of 18 by cursor.
 * onCreate reads the category from the fragment arguments. onActivityCreated resets all paging
 * state and fires the first request. Later batches pass the feed id of the last loaded story as
 * the cursor, triggered by scrolling to the list end or by tapping the footer. mLoading, mHasMore
 * and mLastStoryId together hold back duplicate or pointless requests.
 */
package com.talderex.dongxi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.twocolumnlist.StoryListTwoColumnAdapter;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.view.FooterView;

import java.util.ArrayList;
import java.util.List;

public class StoryFeedFragment extends BaseFragment implements AbsListView.OnScrollListener {
    @InjectView(R.id.lv_story_feed)
    ListView mStoryListView;

    private List<Story> mStoryList;
    private StoryListTwoColumnAdapter mAdapter;
    private Category mCategory;
    /**
     * Feed id of the last story received, sent as the cursor for the next batch; it is null until
     * the first batch arrives, which blocks scroll-triggered loads.
     */
    private String mLastStoryId;
    /**
     * Item count at which the last scroll load was considered, so each new count triggers at most
     * one check.
     */
    private int totalLoadedCount;
    private FooterView mFooterView;
    private boolean mHasMore = true;
    private boolean mLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_story_feed, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initData() {
        if (getArguments() != null) {
            mCategory = getArguments().getParcelable("extra_data_0");
        }
    }

    private void initView() {
        // Every paging field is reset together because the list, adapter and footer are rebuilt
        // here.
        mLastStoryId = null;
        totalLoadedCount = 0;
        mHasMore = true;
        mLoading = false;
        mStoryList = new ArrayList<Story>();
        mAdapter = new StoryListTwoColumnAdapter(getActivity(),
                mStoryList);
        initFooter();
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        mStoryListView.setAdapter(mAdapter);
        mStoryListView.setOnScrollListener(this);

        startGetHotFeed();
    }

    private void startGetHotFeed() {
        Response.Listener<ResultSet<Story>> storieslistener = new Response.Listener<ResultSet<Story>>() {
            @SuppressWarnings("null")
            @Override
            public void onResponse(ResultSet<Story> response) {
                mLoading = false;
                boolean hasMore = true;
                if (response != null) {
                    // An empty batch returns here and changes neither mHasMore nor the footer.
                    if (response.data.isEmpty()) {
                        return;
                    }
                    mLastStoryId = response.data.get(response.data.size() - 1)
                            .getFeedId();
                    mStoryList.addAll(response.data);
                    mAdapter.notifyDataSetChanged();
                    // A batch shorter than the 18 requested, for example 12 stories, means the
                    // feed is used up, and the footer switches to no more.
                    if (response.data.size() < 18) {
                        hasMore = false;
                    }
                }
                // A null response keeps hasMore true, so the footer still offers another try.
                mHasMore = hasMore;
                updateFootView(hasMore);
                
                
                if(mCategory != null)
                StatUtils.analysisCategoryFeedNextPage(getActivity(), mCategory.id);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading = false;
                ErrorHandler.handleException(getActivity(), error);
                // After an error the footer offers a retry, and mHasMore keeps its earlier value.
                updateFootView(true);
            }
        };
        BaseApiRequest<ResultSet<Story>> req = ApiUtils.getHotFeed(
                mCategory.id, mLastStoryId, 18,
                storieslistener, errorListener);
        req.setTag(this);
        // Set before queueing so onScroll cannot start a second request meanwhile.
        mLoading = true;
        addRequest(req);
    }

    private void initFooter() {
        View footer = getActivity().getLayoutInflater().inflate(
                R.layout.view_empty_footer, null);
        mFooterView = (FooterView) footer.findViewById(R.id.footer);
        mStoryListView.addFooterView(footer);
    }

    private void updateFootView(boolean isHasMore) {
        if (!isHasMore) {
            mFooterView.showText(getString(R.string.no_more));
        } else {
            mFooterView.showText(getString(R.string.get_more),
                    new FooterView.CallBack() {

                        @Override
                        public void callBack() {
                            // A footer tap shows progress and loads the next batch directly,
                            // without the mLoading and cursor checks that onScroll applies.
                            mFooterView.showProgress();
                            startGetHotFeed();
                        }
                    });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        boolean loadMore = false;
        // Example: with 19 items (18 stories plus the footer), first visible 10 and 9 visible give
        // 19 >= 19, so the end is reached; totalLoadedCount becomes 19, and later scrolls do
        // nothing until new stories change the count.
        if (totalItemCount != totalLoadedCount) {
            // 计算最后一条完全显示的项位置来确定是否读取更多
            int count = firstVisibleItem + visibleItemCount;
            if (count >= totalItemCount) {
                loadMore = true;
            }
        }

        if (loadMore) {
            totalLoadedCount = totalItemCount;// 保存加载的总项数
            // The first batch comes from initView, so scrolling loads only once a cursor exists,
            // more stories remain and no request is pending.
            if (!TextUtils.isEmpty(mLastStoryId) && mHasMore && !mLoading) {
                mFooterView.showProgress();
                startGetHotFeed();
            }
        }
    }
}
