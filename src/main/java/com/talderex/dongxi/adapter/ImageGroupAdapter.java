/*
 * Pages through three intro drawables, each shown by a GroupImageFragment. getItem builds a new
 * fragment on every call and overwrites that position's map entry.
 */
package com.talderex.dongxi.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.talderex.dongxi.R;
import com.talderex.dongxi.fragment.GroupImageFragment;

import java.util.HashMap;

public class ImageGroupAdapter extends AdvancedFragmentStatePagerAdapter {

    private final int[] IMAGES = {R.drawable.img_intro_1, R.drawable.img_intro_2, R.drawable.img_intro_3};

    private Context mContext;
    private HashMap<Integer, Fragment> mFragments;

    public ImageGroupAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        mFragments = new HashMap<Integer, Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        // The boolean is true only at index getCount() - 1, so with three images only position 2
        // gets true.
        mFragments.put(position, GroupImageFragment.newInstance(IMAGES[position], position == getCount() - 1));
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }
}
