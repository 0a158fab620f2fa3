/*
 * Runs a paged doulist search and shows the results in a two-column list. It reacts to
 * SearchStartedEvent on the app event bus, posts SearchFinishedEvent with the total after each
 * response, and posts SearchResultTouchedEvent when the list is touched. onStartSearch increments
 * mSearchSerial, clears the list and fetches page 0. Further pages of 20 come through loadData,
 * which is called when scrolling stops at the end of the list or when the footer's get_more text
 * is tapped. A response whose serial no longer matches is dropped, so only the latest search
 * changes mDoulistList, mTotal and the footer.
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
import com.talderex.dongxi.adapter.twocolumnlist.DoulistTwoColumnAdapter;
import com.talderex.dongxi.event.SearchFinishedEvent;
import com.talderex.dongxi.event.SearchResultTouchedEvent;
import com.talderex.dongxi.event.SearchStartedEvent;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.SearchResultSet;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.view.FooterView;
import com.talderex.dongxi.view.SearchView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SearchDoulistFragment extends BaseFragment {

    @InjectView(R.id.lv_search_card)
    public ListView mSearchResult;
    /**
     * Set when a request is queued and cleared when a response adds results or an error arrives.
     * The scroll listener does not load while it is set.
     */
    public boolean isLoading = false;
    private String mQueryString = "";
    private int mTotal = 0;
    /**
     * Last page requested, with -1 for none. An error resets it so the same page can be asked for
     * again.
     */
    private int currentPage = -1;
    /** Counts searches, so responses to an earlier search are ignored. */
    private int mSearchSerial = 0;

    public ArrayList<Doulist> mDoulistList;

    public DoulistTwoColumnAdapter mDoulistCardGridAdapter;
    private FooterView mFooterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DongxiApplication.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_search_doulist, container, false);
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

    @SuppressWarnings("unused")
    @Subscribe
    public void onSearchStartedEvent(SearchStartedEvent searchStartedEvent) {
        // Makes sure the adapter and the list exist before onStartSearch clears them.
        initView();
        mQueryString = searchStartedEvent.getqString();
        onStartSearch(searchStartedEvent.getqString());
    }

    void initView() {
        setupSearchResult();
    }

    private void setupSearchResult() {

        // Set up once per view. Later calls from search events reuse the adapter and footer, so the
        // footer is never added twice.
        if (mSearchResult.getAdapter() == null) {
            initFooter();
            mDoulistList = new ArrayList<Doulist>();

            mDoulistCardGridAdapter = new DoulistTwoColumnAdapter(getActivity(), mDoulistList);
            mSearchResult.setAdapter(mDoulistCardGridAdapter);
            initFeedLoadOnScroll();
        }
    }

    private void initFooter() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.view_empty_footer, null);
        mFooterView = (FooterView) view.findViewById(R.id.footer);
        mSearchResult.addFooterView(view);
    }

    public void onStartSearch(String queryString) {
        // Does nothing while the fragment is not added to its activity.
        if (isAdded()) {
            mQueryString = queryString;
            // Any response still in flight for the previous query now carries an old serial and is
            // ignored.
            mSearchSerial++;
            currentPage = -1;
            clearSearchResult();

            currentPage = 0;
            fetchSearchResult(0, mQueryString);
        }
    }

    private void clearSearchResult() {
        mDoulistList.clear();
        mDoulistCardGridAdapter.notifyDataSetChanged();
    }

    /**
     * End position of the visible range that last armed a load, set back to 0 on error.
     */
    private int lastLoadItem;

    private void initFeedLoadOnScroll() {
        mSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean canLoadMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // An armed load waits until scrolling comes to rest, and each arming triggers at
                // most one loadData.
                if (!isLoading && canLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    loadData();
                    canLoadMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem < totalItemCount) {
                    return;
                }

                // For example, with mTotal 45 and 20 results plus the footer, totalItemCount is
                // 21. Reaching the end gives lastItem 21, which is greater than 0 and less than
                // 45, so a load is armed.
                if (lastItem > lastLoadItem && totalItemCount > 0 && totalItemCount < mTotal) {
                    canLoadMore = true;
                    lastLoadItem = lastItem;
                }
            }
        });

        mSearchResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DongxiApplication.getInstance().getEventBus().post(new SearchResultTouchedEvent());
                // Returning false lets the list still handle the touch for scrolling.
                return false;
            }
        });
    }

    private void loadData() {
        // The page number comes from the loaded count, so 20 or 35 results give page 1. If that
        // page is already currentPage, nothing is sent, and repeated triggers before the list
        // grows do not fetch the same page again.
        int page = this.mDoulistList.size() / 20;
        if (page != currentPage) {
            currentPage = page;
            fetchSearchResult(page, mQueryString);
        }
    }

    private void fetchSearchResult(final int page, final String queryString) {
        mFooterView.showProgress();
        // The serial is captured when the request is made, so both listeners can tell whether a
        // newer search has started since.
        final int serial = mSearchSerial;
        Response.Listener<SearchResultSet<Doulist>> listener = new Response.Listener<SearchResultSet<Doulist>>() {
            @Override
            public void onResponse(final SearchResultSet<Doulist> response) {
                if (serial != mSearchSerial) {
                    return;
                }

                // Results are added only when the total exceeds the page's offset. For example,
                // with a total of 45, page 2 (offset 40) adds results.
                if (response.doulists.total > page * 20) {
                    mDoulistList.addAll(response.doulists.data);
                    mDoulistCardGridAdapter.notifyDataSetChanged();
                    isLoading = false;

                    StatUtils.analysisSearchView(getActivity(), queryString);
                }
                // The total and the finished event are updated even when nothing was added.
                mTotal = response.doulists.total;
                DongxiApplication.getInstance().getEventBus().post(new SearchFinishedEvent(SearchFinishedEvent.QUERY_TYPE.DOULIST, mTotal));
                updateFootView();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (serial != mSearchSerial) {
                    return;
                }
                ErrorHandler.handleException(getActivity(), error);
                isLoading = false;
                // Resetting the page and lastLoadItem lets loadData send the same page again and
                // lets scrolling arm a new load.
                currentPage = -1;
                lastLoadItem = 0;
                updateFootView();
            }
        };

        BaseApiRequest<SearchResultSet<Doulist>> searchDoulists =
                ApiUtils.getSearchDoulists(queryString, page,  listener, errorListener);
        searchDoulists.setTag(this);
        addRequest(searchDoulists);
        isLoading = true;
    }

    private void updateFootView() {
        // getString needs the fragment to be attached.
        if (!isAdded()) {
            return;
        }

        // Once the loaded count reaches the total, including a total of 0, the footer shows
        // no_more. Otherwise it shows get_more, which calls loadData when tapped.
        if (mDoulistList.size() >= mTotal) {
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
