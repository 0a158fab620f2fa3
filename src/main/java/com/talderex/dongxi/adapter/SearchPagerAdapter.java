/*
 * Supplies a two-page pager with a show-search page at position 0 and a doulist-search page at
 * position 1. getItem creates each fragment lazily and caches it in a map keyed by position, so
 * later calls reuse the same instance. The page count and titles come only from the title array,
 * so the number of pages follows that array rather than the map. Both constructors register the
 * adapter on the application's event bus.
 */
package com.talderex.dongxi.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.fragment.SearchDoulistFragment;
import com.talderex.dongxi.fragment.SearchShowFragment;

import java.util.HashMap;

public class SearchPagerAdapter extends AdvancedFragmentStatePagerAdapter {

    private Context mContext;
    /**
     * Cache keyed by page position. It is either built empty or supplied by the caller, and
     * supplied fragments are reused instead of created.
     */
    private HashMap<Integer, Fragment> mFragments;
    /**
     * Starts empty, so getCount is 0 until titles arrive through the second constructor or
     * setPageTitles.
     */
    private String[] mPagesTiltes = new String[]{};

    private static final int SEARCH_SHOW_INDEX = 0;
    private static final int SEARCH_DOULIST_INDEX = 1;


    public SearchPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.mContext = context;
        this.mFragments = new HashMap<Integer, Fragment>();
        DongxiApplication.getInstance().getEventBus().register(this);

    }

    public SearchPagerAdapter(Context context, FragmentManager fm, HashMap<Integer, Fragment> fragments, String[] pagesTitles) {
        super(fm);
        this.mContext = context;
        this.mFragments = fragments;
        this.mPagesTiltes = pagesTitles;
        DongxiApplication.getInstance().getEventBus().register(this);

    }


    /**
     * Returns the cached fragment for positions 0 and 1 only. Any other position yields null, even
     * if the map holds an entry for it.
     */
    public Fragment getFragment(int position){
        if(position == SEARCH_SHOW_INDEX || position == SEARCH_DOULIST_INDEX){
            return mFragments.get(position);
        }else {
            return null;
        }

    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        if (i == SEARCH_SHOW_INDEX) {
            if(getFragment(i) == null){
                fragment = new SearchShowFragment();
                mFragments.put(i, fragment);
            }else {
				fragment = getFragment(i);
            }

        }else if (i == SEARCH_DOULIST_INDEX){
			if(getFragment(i) == null){
                fragment = new SearchDoulistFragment();
				mFragments.put(i, fragment);
			}else {
				fragment = getFragment(i);
			}
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null title array counts as zero pages. For example, two titles give a count of 2.
        return mPagesTiltes != null ? mPagesTiltes.length : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? mPagesTiltes[position] : mPagesTiltes[position];
    }


    /**
     * Replaces the array that drives both getCount and getPageTitle. Passing null makes the count
     * 0.
     */
    public void setPageTitles(String[] names){
        this.mPagesTiltes = names;
    }

}
