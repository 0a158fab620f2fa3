package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.PreviewImagePageAdapter;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.utility.Toaster;

/**
 * Full-screen, zoomable pictures of the Story in "extra_data_story", opened at the picture
 * "extra_data_current_pic_no"; the title shows which picture of how many.
 */
public class PreviewImageActivity extends BaseActivity {

    private Story mStory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);

        mStory = getIntent().getParcelableExtra("extra_data_story");
        if (mStory == null || mStory.pictures == null || mStory.pictures.isEmpty()) {
            Toaster.showShort(this, R.string.error_story_not_exist);
            finish();
            return;
        }
        int current = getIntent().getIntExtra("extra_data_current_pic_no", 0);
        ViewPager pager = (ViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new PreviewImagePageAdapter(this, getFragmentManager(), mStory.pictures));
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        pager.setCurrentItem(current);
        updateTitle(pager.getCurrentItem());
    }

    private void updateTitle(int position) {
        setActionBarTitle((position + 1) + "/" + mStory.pictures.size());
    }
}
