/*
 * Hosts two home pages in a view pager driven by a tab strip. The pager gets a HomePagerAdapter on
 * the child fragment manager. Page callbacks forwarded by the strip keep mCurrentPage current and
 * record a stat for each selected page. mCurrentPage also decides back handling: on page 1, back
 * animates to page 0.
 */
package com.talderex.dongxi.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.HomePagerAdapter;
import com.talderex.dongxi.listener.BackPressedListener;
import com.talderex.dongxi.utility.StatUtils;

public class HomeFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, BackPressedListener {

    @InjectView(R.id.vp_home)
    public ViewPager mHomeViewPager;

    @InjectView(R.id.vpi_home)
    PagerSlidingTabStrip mHomeViewPagerIndicator;

    /**
     * Positions compared against page callbacks and used by back handling.
     */
    private static final int RECOMMEND_PAGE_INDEX = 0;
    private static final int EXPLORE_PAGE_INDEX = 1;

    private int mCurrentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_home, container, false);
        ButterKnife.inject(this, view);
        initView();
        return view;
    }

    private void initView() {


        mHomeViewPager.setAdapter(new HomePagerAdapter(getActivity(),
                getChildFragmentManager()));
        // With saving off, the pager does not restore its own position after recreation.
        mHomeViewPager.setSaveEnabled(false);
        mHomeViewPagerIndicator.setViewPager(mHomeViewPager);
        mHomeViewPagerIndicator.setTypeface(null, Typeface.NORMAL);
        // The listener goes on the strip, which forwards pager events to it.
        mHomeViewPagerIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Updating during scrolls means mCurrentPage can change before any page is selected;
        // dragging from page 1 toward page 0 reports position 0.
        mCurrentPage = position;

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        if (position == RECOMMEND_PAGE_INDEX) {
            //tap explore button
            StatUtils.analysisExploreFeed(getActivity());
        } else if (position == EXPLORE_PAGE_INDEX) {
            //tap category button
            StatUtils.analysisTapCategoryView(getActivity());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public boolean isBackPressable() {
        // Returns false on page 0, leaving back handling to the caller.
        return mCurrentPage == EXPLORE_PAGE_INDEX;
    }

    @Override
    public void onBackPressed() {
        if (isBackPressable()) {
            mHomeViewPager.setCurrentItem(RECOMMEND_PAGE_INDEX, true);
        }
    }

}
