/*
 * Pages through two publish-guide drawables, each in a GroupImageFragment, and passes false as the
 * second argument for every page. getItem builds a new fragment on every call and overwrites that
 * position's map entry.
 */
package com.talderex.dongxi.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.talderex.dongxi.R;
import com.talderex.dongxi.fragment.GroupImageFragment;

import java.util.HashMap;

public class PublishGuideImageGroupAdapter extends AdvancedFragmentStatePagerAdapter {

    private final int[] IMAGES = {R.drawable.img_publish_guide_web, R.drawable.img_publish_guide_app};

    private Context mContext;
    private HashMap<Integer, Fragment> mFragments;

    public PublishGuideImageGroupAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        mFragments = new HashMap<Integer, Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 and 1 throw from the array index.
        mFragments.put(position, GroupImageFragment.newInstance(IMAGES[position], false));
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }
}
