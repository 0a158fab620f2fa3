/*
 * Shows one remote image in a zoomable view. newInstance stores the URL in the arguments, and
 * onCreate reads it. onCreateView prefers a saved URL, then starts an image loader request whose
 * callbacks show the empty view while loading and hide it on failure or completion. The URL is
 * saved again so a recreated fragment loads the same image.
 */
package com.talderex.dongxi.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.R;
import com.talderex.dongxi.view.EmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class PreviewImagePageFragment extends BaseFragment {

    @InjectView(R.id.image)
    ImageViewTouch mImage;

    @InjectView(R.id.empty)
    EmptyView mEmptyView;

    /**
     * Arguments and saved state use this same key, so either one can supply the URL.
     */
    private static final String IMAGE_URL = "imageid";

    public PreviewImagePageFragment() {
    }

    private String mImageUrl;

    public static PreviewImagePageFragment newInstance(String url) {
        PreviewImagePageFragment fragment = new PreviewImagePageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, url);
        fragment.setArguments(args);
        return fragment;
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

        View view = inflater.inflate(R.layout.preview_image, container, false);
        ButterKnife.inject(this, view);

        // Double tap zooms, and FIT_TO_SCREEN scales the loaded image to the view bounds.
        mImage.setDoubleTapEnabled(true);
        mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // A saved URL overrides the argument value read in onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey(IMAGE_URL)) {
            mImageUrl = savedInstanceState.getString(IMAGE_URL);
        }

        // The empty view is the loading indicator. It is visible from the start of loading until
        // loading fails or completes.
        ImageLoader.getInstance().displayImage(mImageUrl, mImage, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // This callback only hides the indicator.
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
        // Saves the URL under the key that onCreateView checks.
        outState.putString(IMAGE_URL, mImageUrl);
    }
}
