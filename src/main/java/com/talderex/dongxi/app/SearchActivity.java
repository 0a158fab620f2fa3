/*
 * Drives a search screen with a query bar, a keyword history panel, and a two-tab pager of results
 * (shows and doulists). SearchView callbacks switch between the history and result panels.
 * Starting a search saves the keyword, posts a SearchStartedEvent on the app bus, and shows the
 * results. SearchFinishedEvent messages coming back update each tab's count in its title. Bus
 * registration lasts from onCreate (through initView) to onDestroy. isFirstTimeSearch decides
 * whether back returns from history to results or leaves the screen.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.SearchHistoryAdapter;
import com.talderex.dongxi.adapter.SearchPagerAdapter;
import com.talderex.dongxi.db.SearchHistoryDB;
import com.talderex.dongxi.event.SearchFinishedEvent;
import com.talderex.dongxi.event.SearchResultTouchedEvent;
import com.talderex.dongxi.event.SearchStartedEvent;
import com.talderex.dongxi.fragment.SearchDoulistFragment;
import com.talderex.dongxi.fragment.SearchShowFragment;
import com.talderex.dongxi.utility.NumberUtils;
import com.talderex.dongxi.utility.ScreenUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.view.SearchView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class SearchActivity extends BaseActivity implements SearchView.SearchInteractionListener,
        ViewPager.OnPageChangeListener {

    /**
     * These values serve both as keys in searchResultFragments and as tab positions. tabTitles is
     * built in the same order.
     */
    private static final int SEARCH_FRAGMENT_SHOW = 0;
    private static final int SEARCH_FRAGMENT_DOULIST = 1;

    @InjectView(R.id.search_home_viewpager)
    public ViewPager mSearchViewPager;
    @InjectView(R.id.search_home_tab)
    PagerSlidingTabStrip mSearchViewPagerIndicator;
    private SearchView mSearchView;
    @InjectView(R.id.search_result_linear)
    LinearLayout mSearchResultLayout;
    @InjectView(R.id.lv_search_history)
    ListView mSearchHistoryListView;
    @InjectView(R.id.search_history)
    RelativeLayout mSearchHistory;

    private int mCurrentIndex = 0;

    private String mQueryString = "";

    private SearchShowFragment searchShowFragment;
    private SearchDoulistFragment searchDoulistFragment;

    /**
     * Maps a tab position to the fragment that shows that tab's results.
     */
    HashMap<Integer, Fragment> searchResultFragments = new HashMap<Integer, Fragment>();
    private String[] tabTitles = new String[] {};
    /**
     * Both counts are zero until a SearchFinishedEvent of the matching type arrives.
     */
    private int showResultNum;
    private int doulistResultNum;
    private SearchHistoryAdapter mHistoryAdapter;
    private Cursor mHistoryCursor;
    /**
     * Stays true until the first search, and until then back never reopens the results panel.
     */
    boolean isFirstTimeSearch = true;
    SearchPagerAdapter searchPagerAdapter;
    ScreenUtils screenUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        // Views must be injected before initView and initFragments, because both use the injected
        // fields.
        ButterKnife.inject(this);
        screenUtils = new ScreenUtils(this);
        setActionBar();
        initView();

        initFragments();
    }

    // 设置Actionbar
    private void setActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // setDisplayOptions replaces the whole option mask, so only the custom view remains
        // enabled. Leaving the screen goes through the layout's own back view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.layout_search_actionbar);
        View view = actionBar.getCustomView();
        if (view != null) {
            LinearLayout backLayout = (LinearLayout) view.findViewById(R.id.back);
            if (backLayout != null) {
                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBack(v);
                    }
                });
            }
        }
    }

    private void initView() {
        DongxiApplication.getInstance().getEventBus().register(this);

        showHistory();

        mSearchView = (SearchView) findViewById(R.id.search_view);
        mSearchView.setSearchInteractListener(this);
        // Posting the focus request waits until the search view has been attached and laid out.
        mSearchView.post(new Runnable() {

            @Override
            public void run() {
                mSearchView.mSearchText.requestFocus();
            }
        });
    }

    private void initFragments() {
        searchShowFragment = new SearchShowFragment();
        searchDoulistFragment = new SearchDoulistFragment();

        searchResultFragments.put(SEARCH_FRAGMENT_SHOW, searchShowFragment);
        searchResultFragments.put(SEARCH_FRAGMENT_DOULIST, searchDoulistFragment);

        initPagerAdapter();
    }

    private void initPagerAdapter() {
        setTabTitles();
        searchPagerAdapter = new SearchPagerAdapter(this, getFragmentManager(), searchResultFragments, tabTitles);
        mSearchViewPager.setAdapter(searchPagerAdapter);
        // The pager's own state is not saved or restored with the activity.
        mSearchViewPager.setSaveEnabled(false);
        mSearchViewPagerIndicator.setViewPager(mSearchViewPager);
        // A null typeface with style 0 is passed to the tab strip's setTypeface.
        mSearchViewPagerIndicator.setTypeface(null, 0);
        mSearchViewPagerIndicator.setOnPageChangeListener(this);
    }

    private void setTabTitles() {
        String showResultString = NumberUtils.numberShrinker(showResultNum);
        String doulistResultString = NumberUtils.numberShrinker(doulistResultNum);
        // Each title reads label (count), with the count shortened by NumberUtils.numberShrinker.
        tabTitles = new String[] { getString(R.string.search_show) + " (" + showResultString + ")",
                getString(R.string.search_doulist) + " (" + doulistResultString + ")" };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the bus registration made in initView, so both calls cover the same
        // lifetime.
        DongxiApplication.getInstance().getEventBus().unregister(this);
        dismissHistory();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onStartSearch(String queryString) {
        // From now on, back pressed with history showing returns to the results instead of
        // leaving.
        isFirstTimeSearch = false;
        mQueryString = queryString;
        mSearchView.setSearchText(mQueryString);
        mSearchView.hideInputKeyboard();

        dismissHistory();
        showResult();

        StatUtils.analysisTapSearch(this, queryString);

        // Saves the keyword to the history database before the search is announced.
        SearchHistoryDB.get(this).insertKeyword(mQueryString);
        // The result fragments are not called directly; the search starts through this bus event.
        DongxiApplication.getInstance().getEventBus().post(new SearchStartedEvent(queryString));
    }

    @Override
    public void onClearSearchText() {
    }

    @Override
    public void onClickSearchTextView(String searchText) {
        // Tapping the search text swaps the results panel out for history.
        dismissResult();
        showHistory();
    }

    @Override
    public void onEditTextFocusDismiss() {
        dismissHistory();
    }

    @Override
    public void onEditTextGetFocus() {
        if (mSearchView != null && mSearchView.mSearchText != null) {
            mSearchView.mSearchText.setHint(getString(R.string.search_hint));
        }
        // History is rebuilt and shown only when the database holds at least one keyword.
        if (!SearchHistoryDB.get(this).isEmpty()) {
            setupSearchHistory();
            showHistory();
        }
    }

    private void showHistory() {
        if (mSearchHistory != null && mSearchHistory.getVisibility() == View.GONE) {
            mSearchHistory.setVisibility(View.VISIBLE);
        }
    }

    private void dismissHistory() {
        if (mSearchHistory != null && mSearchHistory.getVisibility() == View.VISIBLE) {
            mSearchHistory.setVisibility(View.GONE);
        }
    }

    private void showResult() {
        if (mSearchResultLayout != null && mSearchResultLayout.getVisibility() == View.GONE) {
            mSearchResultLayout.setVisibility(View.VISIBLE);
        }
    }

    private void dismissResult() {
        if (mSearchResultLayout != null && mSearchResultLayout.getVisibility() == View.VISIBLE) {
            mSearchResultLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentIndex = position;
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void onBack(View view) {
        finish();
    }

    public void onBackPressed() {
        // With history visible after at least one search, back hides history and shows the results
        // again. In every other case it leaves the screen.
        if (mSearchHistory != null && mSearchHistory.getVisibility() == View.VISIBLE && !isFirstTimeSearch) {
            dismissHistory();
            showResult();
        } else {
            super.onBackPressed();
        }
    }

    private void setupSearchHistory() {
        // The first call builds the cursor, adapter, header and footer. Later calls only requery,
        // so the header and footer are added once.
        if (mHistoryCursor == null) {
            // Reads the _id and keyword columns, newest first by timestamp. The cursor adapter
            // needs the _id column.
            mHistoryCursor = SearchHistoryDB.get(this).query(new String[] { "_id", "keyword" }, null, null,
                    null, null, "timestamp DESC");
            mHistoryAdapter = new SearchHistoryAdapter(this, mHistoryCursor, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each history row carries its keyword as its view tag, and tapping the row
                    // runs that search again.
                    String keywords = String.valueOf(v.getTag());
                    onStartSearch(keywords);
                }
            });
            View headerView = LayoutInflater.from(this).inflate(R.layout.search_history_header, null);
            View footView = LayoutInflater.from(this).inflate(R.layout.search_history_footer, null);
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // delete with null selection removes every history row. The open cursor is
                    // then requeried so the list empties.
                    SearchHistoryDB.get(SearchActivity.this).delete(null, null);
                    mHistoryCursor.requery();
                    mHistoryAdapter.notifyDataSetChanged();
                }
            });
            // The header and footer are added before setAdapter, which older platform versions
            // require.
            mSearchHistoryListView.addHeaderView(headerView);
            mSearchHistoryListView.addFooterView(footView);
            mSearchHistoryListView.setAdapter(mHistoryAdapter);

        } else {
            mHistoryCursor.requery();
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void OnSearchResultTouchedEvent(SearchResultTouchedEvent event) {
    }

    @Subscribe
    public void OnSearchFinishedEvent(SearchFinishedEvent event) {
        // Events of any other query type change neither count, but the titles are still rebuilt.
        if (event.getQueryType() == SearchFinishedEvent.QUERY_TYPE.SHOW) {
            showResultNum = event.getResultNum();
        } else if (event.getQueryType() == SearchFinishedEvent.QUERY_TYPE.DOULIST) {
            doulistResultNum = event.getResultNum();
        }

        setTabTitles();
        if (searchPagerAdapter != null && mSearchViewPagerIndicator != null && tabTitles != null) {
            // The adapter gets the new titles, and notifyDataSetChanged makes the tab strip redraw
            // them.
            searchPagerAdapter.setPageTitles(tabTitles);
            mSearchViewPagerIndicator.notifyDataSetChanged();
        }

    }
}
