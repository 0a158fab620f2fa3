/*
 * Supplies a two-page home pager, with recommend at index 0 and explore at index 1, titled from
 * string resources. getItem creates a new fragment each time the pager asks for a position and
 * records it in mFragments. getFragment therefore returns the latest fragment made for that page.
 * It returns null before the pager has asked for that page, and for any other position.
 */
package com.talderex.dongxi.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.R;
import com.talderex.dongxi.fragment.ExploreFragment;
import com.talderex.dongxi.fragment.RecommendFragment;

import java.util.HashMap;

public class HomePagerAdapter extends AdvancedFragmentStatePagerAdapter {
    /**
     * Page titles in page order. The length of this array sets the page count, so a new page needs
     * a title here and a branch in getItem.
     */
    private static final int[] mPages = {R.string.recommend,
        R.string.explore};
    private static final int RECOMMEND_PAGE_INDEX = 0;
    private static final int EXPLORE_PAGE_INDEX = 1;

    private HashMap<Integer, Fragment> mFragments;
    private Context mContext;

    public HomePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        mFragments = new HashMap<Integer, Fragment>();
    }

    public Fragment getFragment(int positoin) {
        // Positions other than the two known pages return null without reading the map.
        if (positoin == RECOMMEND_PAGE_INDEX || positoin == EXPLORE_PAGE_INDEX) {
            return mFragments.get(positoin);
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        if (position == RECOMMEND_PAGE_INDEX) {
            fragment = new RecommendFragment();
            mFragments.put(position, fragment);

        } else if (position == EXPLORE_PAGE_INDEX) {
            fragment = new ExploreFragment();
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mPages != null ? mPages.length : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mPages[position]);
    }

}
