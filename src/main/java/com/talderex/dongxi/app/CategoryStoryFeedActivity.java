/*
 * Hosts a StoryFeedFragment for one secondary category, titled with the parent category name and
 * the category's own name joined by a hyphen. The Category comes from the intent under
 * extra_data_0 and the parent name under extra_data_1; without a category the screen finishes.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.R;
import com.talderex.dongxi.fragment.StoryFeedFragment;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.utility.StatUtils;

/**
 * 二级类目今日热点
 */
public class CategoryStoryFeedActivity extends BaseActivity {

    private String mParentName;
    private Category mCategory;
    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_container);

        initData();
        // finish() in initData does not stop onCreate, so return before the action bar and the
        // fragment need mCategory.
        if (mCategory == null) {
            return;
        }
        initActionBar();
        initFragment();
    }

    private void initData() {
        Intent intent = getIntent();
        mCategory = intent.getParcelableExtra("extra_data_0");
        mParentName = intent.getStringExtra("extra_data_1");
        if (mCategory == null) {
            finish();
        }

    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarTitle(mParentName + "-" + mCategory.name);
        setActionBarIconVisible(false);
    }

    private void initFragment() {
        mFragment = new StoryFeedFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The fragment gets the category in its arguments under the same extra_data_0 key.
        bundle.putParcelable("extra_data_0", mCategory);
        mFragment.setArguments(bundle);
        ft.add(R.id.container, mFragment);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatUtils.analysisCategoryStoriesView(this);
    }

    public Category getCategory() {
        return mCategory;
    }
}
