/*
 * Binds the splash screen's six channel icon views and its ad container from the inflated layout
 * into SplashActivity's fields, and clears them again. inject looks each view up by id through the
 * finder, casts it to the field's type and assigns it. reset undoes that, and inject has to run
 * after the layout is set, since the views are looked up in it.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

public class SplashActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SplashActivity target, Object source) {
    View view;
    // Each lookup passes a description naming the field, which the finder uses in its failure
    // report when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.channel_baidu_icon, "field 'mChannelBaiduIcon'");
    target.mChannelBaiduIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.channel_lenovo_icon, "field 'mChannelLenovoIcon'");
    target.mChannelLenovoIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.channel_360_icon, "field 'mChannel360Icon'");
    target.mChannel360Icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.channel_taobao_icon, "field 'mChannelTaobaoIcon'");
    target.mChannelTaobaoIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.channel_meizu_icon, "field 'mChannelMeizuIcon'");
    target.mChannelMeizuIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.channel_yingyongbao_icon, "field 'mChannelYingyongbaoIcon'");
    target.mChannelYingyongbaoIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = (FrameLayout) view;
  }

  /**
   * Nulls exactly the seven fields that inject assigns, so the target no longer references the
   * views.
   */
  public static void reset(SplashActivity target) {
    target.mChannelBaiduIcon = null;
    target.mChannelLenovoIcon = null;
    target.mChannel360Icon = null;
    target.mChannelTaobaoIcon = null;
    target.mChannelMeizuIcon = null;
    target.mChannelYingyongbaoIcon = null;
    target.mContainer = null;
  }
}
