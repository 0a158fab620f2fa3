/*
 * Shows one image of a welcome sequence. newInstance stores the image resource id and a last-page
 * flag in the arguments, and onCreate reads them. onCreateView prefers saved state. The last page
 * uses a layout whose button opens home and finishes the activity. Both values are written back on
 * save so a recreated fragment shows the same page.
 */
package com.talderex.dongxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;

public class GroupImageFragment extends BaseFragment {

    private static final String IMAGEID ="imageid";
    private static final String LAST = "last";
    private int mImageId;
    private boolean mLast;

    /**
     * imageId goes straight to setImageResource, so it must be a drawable resource id.
     */
    public static GroupImageFragment newInstance(int imageId, boolean is_last) {
        GroupImageFragment fragment = new GroupImageFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGEID, imageId);
        args.putBoolean(LAST, is_last);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework recreates the fragment through this empty constructor, so state comes only
     * from arguments or saved state.
     */
    public GroupImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImageId = getArguments().getInt(IMAGEID);
            mLast = getArguments().getBoolean(LAST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(IMAGEID)) {
           mImageId = savedInstanceState.getInt(IMAGEID);
        }
        View view = null;
        // Either a saved true flag or the argument flag selects the last-page layout.
        if ((savedInstanceState != null && savedInstanceState.containsKey(LAST)&&savedInstanceState.getBoolean(LAST))|| mLast == true) {
            view = inflater.inflate(R.layout.fm_group_last_view, container, false);
            Button btn = (Button) view.findViewById(R.id.iv_enter_app);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.showHome(getActivity());
                    // Finishing the activity after opening home keeps back from returning to the
                    // welcome pages.
                    getActivity().finish();
                }
            });
        } else {
            view = inflater.inflate(R.layout.fm_group_image, container, false);
        }
        // Both layouts need an iv_welcome view, because the lookup result is used without a null
        // check.
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_welcome);
        imageView.setImageResource(mImageId);
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(IMAGEID,mImageId);
        outState.putBoolean(LAST,mLast);
    }
}
