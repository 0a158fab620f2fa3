/*
 * Shows one story image as a page fragment, loaded by URL with Universal Image Loader. The URL
 * travels in the arguments bundle from newInstance. It is also written to saved state, so a
 * recreated fragment reads it back before loading. The empty view is visible while the image loads
 * and is hidden once the load completes or fails.
 */
package com.talderex.dongxi.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.R;
import com.talderex.dongxi.view.EmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class StoryImagePageFragment extends BaseFragment {
    @InjectView(R.id.image)
    ImageView mImage;

    @InjectView(R.id.empty)
    EmptyView mEmptyView;

    private String mImageUrl;

    /**
     * Key for the URL, used both in the arguments and in saved state.
     */
    private static final String IMAGE_URL = "imageid";

    public static StoryImagePageFragment newInstance(String image) {
        final StoryImagePageFragment f = new StoryImagePageFragment();

        // Supply image input as an argument.
        final Bundle args = new Bundle();
        args.putString(IMAGE_URL, image);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImageUrl = getArguments().getString(IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.story_image, container, false);
        ButterKnife.inject(this, view);

        // A saved URL takes precedence over the argument read in onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey(IMAGE_URL)) {
            mImageUrl = savedInstanceState.getString(IMAGE_URL);
        }

        ImageLoader.getInstance().displayImage(mImageUrl, mImage,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The empty view is shown for the whole load, and either finishing
                        // callback below hides it again.
                        mEmptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failure hides it too, the same as a success.
                        mEmptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mEmptyView.setVisibility(View.GONE);
                    }

                });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreateView can restore the URL after the fragment is recreated.
        outState.putString(IMAGE_URL, mImageUrl);
    }
}
