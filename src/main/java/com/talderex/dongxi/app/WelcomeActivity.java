/*
 * Welcome screen that shows a paged set of images with a dot indicator; onCreate inflates the
 * layout, binds the two views, then wires adapter, pager and indicator in that order.
 */
package com.talderex.dongxi.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.ImageGroupAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity extends BaseActivity {
  @InjectView(R.id.wel_view_pager) ViewPager mViewPager;

  @InjectView(R.id.wel_indicator) CirclePageIndicator mIndicator;

  private ImageGroupAdapter mAdapter = null;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_welcome );
    // Must run after setContentView and before initWelcomeView, otherwise the pager and indicator
    // fields are still null when the adapter is attached.
    ButterKnife.inject( this );
    initWelcomeView();
  }

  private void initWelcomeView() {
    mAdapter = new ImageGroupAdapter( this, getFragmentManager() );
    mViewPager.setAdapter( mAdapter );
    mIndicator.setViewPager( mViewPager );
  }

  /**
   * The empty override swallows the back key, so this screen cannot be left with back.
   */
  @Override
  public void onBackPressed() {
    // do nothing;
  }
}
