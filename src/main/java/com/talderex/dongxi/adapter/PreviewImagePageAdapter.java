/*
 * Shows one preview page per PictureSet. Each fragment is built from the URL of the picture that
 * getSuitablePicture picks for the context. The list is held by reference, so its size at call
 * time sets the page count.
 */
package com.talderex.dongxi.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.talderex.dongxi.fragment.PreviewImagePageFragment;
import com.talderex.dongxi.model.PictureSet;

import java.util.List;

public class PreviewImagePageAdapter extends AdvancedFragmentStatePagerAdapter {

    private Context mContext;
    private List<PictureSet> mPictureSetList;

    public PreviewImagePageAdapter(Context context, FragmentManager fm, List<PictureSet> pictureSetList) {
        super(fm);
        mPictureSetList = pictureSetList;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created for every request, and none is cached here.
        return PreviewImagePageFragment.newInstance(mPictureSetList.get(position).getSuitablePicture(mContext).url);
    }

    @Override
    public int getCount() {
        return mPictureSetList.size();
    }

}
