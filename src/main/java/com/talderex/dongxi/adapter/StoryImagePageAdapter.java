/*
 * Feeds a pager with one image page per PictureSet in the given list. It builds a fresh
 * StoryImagePageFragment for each requested position from the picture that getSuitablePicture
 * picks for the context. The list is held by reference, so its size at call time sets the page
 * count.
 */
package com.talderex.dongxi.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.talderex.dongxi.fragment.StoryImagePageFragment;
import com.talderex.dongxi.model.PictureSet;

import java.util.List;

public class StoryImagePageAdapter extends AdvancedFragmentStatePagerAdapter {
    private List<PictureSet> mPictureSetList;
    private Context mContext;

    public StoryImagePageAdapter(Context context, FragmentManager fm, List<PictureSet> pictureSetList) {
        super(fm);
        mPictureSetList = pictureSetList;
        mContext = context;
    }

    @Override
    public Fragment getItem(int i) {
        return StoryImagePageFragment.newInstance(getImageUrl(i));
    }

    /**
     * Resolves the position to a PictureSet and asks it for the picture suited to this context.
     * The position must lie within the list.
     */
    private String getImageUrl(int position) {
        final PictureSet pictureSet = mPictureSetList.get(position);
        return pictureSet.getSuitablePicture(mContext).url;
    }

    @Override
    public int getCount() {
        return mPictureSetList.size();
    }
}
