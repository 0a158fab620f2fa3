/*
 * Shows paged show-search results in a two-column list for the query typed into the activity's
 * search view. A search starts from onCreateView or from a SearchStartedEvent on the app event
 * bus. Either path resets the list and fetches page 0 through a Volley request. Later pages of 20
 * go through loadData, which runs when the user stops scrolling at the list end or taps the
 * footer. Replies for an outdated query are dropped, and each accepted reply posts a
 * SearchFinishedEvent with the total.
 */
package com.talderex.dongxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.twocolumnlist.StoryListTwoColumnAdapter;
import com.talderex.dongxi.event.SearchFinishedEvent;
import com.talderex.dongxi.event.SearchResultTouchedEvent;
import com.talderex.dongxi.event.SearchStartedEvent;
import com.talderex.dongxi.model.SearchResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.view.FooterView;
import com.talderex.dongxi.view.SearchView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SearchShowFragment extends BaseFragment {
    public StoryListTwoColumnAdapter mStoryCardAdapter;
    public ArrayList<Story> mStoryList;
    @InjectView(R.id.lv_search_card)
    public ListView mSearchResult;
    private String mQueryString = "";
    /**
     * Total match count from the last reply, which the scroll listener and footer compare against
     * the list size; it stays 0 until the first reply.
     */
    private int mTotal = 0;
    private FooterView mFooterView;
    /**
     * Last page index requested, where -1 means none; loadData skips a page equal to it so the
     * same page isn't fetched twice.
     */
    private int currentPage = -1;
    /**
     * End position that last armed a scroll load; it must grow before another scroll can arm one,
     * and it is reset to 0 after an error.
     */
    private int lastLoadItem;
    /**
     * True while a request is in flight, and the scroll listener ignores idle events while it is
     * set.
     */
    public boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DongxiApplication.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_search_show, container, false);
        ButterKnife.inject(this, view);

        initView();
        // the pager makes this page after the first search's event: run that search
        onStartSearch(((SearchView) getActivity().findViewById(R.id.search_view)).mSearchText.getText().toString());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        DongxiApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    void initView() {
        setupSearchResult();
    }

    private void setupSearchResult() {
        // Guard keeps one footer, list and scroll listener per ListView, since initView runs again
        // on every search event.
        if (mSearchResult.getAdapter() == null) {
            initFooter();
            mStoryList = new ArrayList<Story>();
            mStoryCardAdapter = new StoryListTwoColumnAdapter(getActivity(), mStoryList);
            mSearchResult.setAdapter(mStoryCardAdapter);

            initFeedLoadOnScroll();
        }
    }

    private void initFooter() {
        View footer = getActivity().getLayoutInflater().inflate(R.layout.view_empty_footer, null);
        mFooterView = (FooterView) footer.findViewById(R.id.footer);
        mSearchResult.addFooterView(footer);
    }

    public void onStartSearch(String queryString) {
        if (isAdded()) {
            mQueryString = queryString;
            currentPage = -1;
            clearSearchResult();
            // Page 0 is recorded before fetching, so a scroll-triggered loadData on the empty list
            // (0 / 20 = page 0) returns early instead of repeating this request.
            currentPage = 0;
            fetchSearchResult(0, mQueryString);
        }
    }

    private void clearSearchResult() {
        mStoryList.clear();
        mStoryCardAdapter.notifyDataSetChanged();
    }

    private void initFeedLoadOnScroll() {
        mSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the list end is reached with more results on the server, and
            // consumed by the next idle scroll state, so one fetch happens per fling.
            private boolean canLoadMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLoading) {
                    return;
                }
                if (canLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    loadData();
                    canLoadMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Example: first visible 30 and 10 visible give lastItem 40 with 40 items in
                // total; if lastLoadItem is 20 and mTotal is 45, the end is reached with results
                // left, so a load is armed.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem >= totalItemCount && lastItem > lastLoadItem && totalItemCount > 0) {
                    // 判断是否获取新数据
                    if (totalItemCount < mTotal) {
                        canLoadMore = true;
                        lastLoadItem = lastItem;
                    }
                }
            }
        });
        mSearchResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the list is broadcast, and returning false lets the list still
                // handle scrolling and clicks.
                DongxiApplication.getInstance().getEventBus()
                        .post(new SearchResultTouchedEvent());
                return false;
            }
        });
    }

    private void loadData() {
        // The page index follows from the loaded count at 20 per page: 40 stories give page 2,
        // which is skipped if it was already requested.
        int page = mStoryList.size() / 20;
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        fetchSearchResult(page, mQueryString);
    }

    private void fetchSearchResult(final int page, final String queryString) {
        // The footer shows a spinner until updateFootView replaces it on a reply or an error.
        mFooterView.showProgress();

        Response.Listener<SearchResultSet<Story>> stroyListener = new Response.Listener<SearchResultSet<Story>>() {
            @Override
            public void onResponse(SearchResultSet<Story> storySearchResultSet) {
                // queryString is captured per request, so a reply for a search that has since been
                // replaced is ignored and leaves the list alone.
                if (!queryString.equals(mQueryString)) {
                    return;
                }
                // Appends only when the total exceeds the items before this page; for example page
                // 2 with a total of 45 appends, since 45 > 40.
                if (storySearchResultSet.shows.total > page
                        * 20) {
                    mStoryList.addAll(storySearchResultSet.shows.data);
                    mStoryCardAdapter.notifyDataSetChanged();
                    isLoading = false;
                    StatUtils.analysisSearchView(getActivity(), queryString);
                }
                // The total is taken from every accepted reply, even one that appends nothing, and
                // it drives the footer check and the scroll listener.
                mTotal = storySearchResultSet.shows.total;
                DongxiApplication
                        .getInstance()
                        .getEventBus()
                        .post(
                                new SearchFinishedEvent(SearchFinishedEvent.QUERY_TYPE.SHOW,
                                        mTotal));
                updateFootView();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!queryString.equals(mQueryString)) {
                    return;
                }
                ErrorHandler.handleException(getActivity(), error);
                isLoading = false;
                // Resetting the page and scroll markers lets the next scroll or footer tap request
                // the same page again.
                currentPage = -1;
                lastLoadItem = 0;
                updateFootView();
            }
        };
        BaseApiRequest<SearchResultSet<Story>> req = ApiUtils.getSearchStories(queryString, page,
                stroyListener, errorListener);
        req.setTag(this);
        addRequest(req);
        // Set after queueing; the error listener or a reply that appends stories clears it.
        isLoading = true;
    }

    private void updateFootView() {
        if (isAdded()) {
            // With 45 matches and 40 loaded, the footer offers more and a tap runs loadData; at 45
            // loaded it reports no more.
            if (mStoryList.size() >= mTotal) {
                mFooterView.showText(getString(R.string.no_more));
            } else {
                mFooterView.showText(getString(R.string.get_more), new FooterView.CallBack() {

                    @Override
                    public void callBack() {
                        loadData();
                    }

                });
            }
        }
    }

    @Subscribe
    public void onSearchStartedEvent(SearchStartedEvent event) {
        // initView builds the adapter only on first use, so here it just makes sure the list is
        // ready before the search starts.
        initView();
        mQueryString = event.getqString();
        onStartSearch(event.getqString());
    }
}
