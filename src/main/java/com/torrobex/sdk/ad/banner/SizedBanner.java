/*
 * Banner controller sized by the BANNER_WIDTH and BANNER_HEIGHT dimensions from displayUtil; all
 * other behaviour is inherited from SizedBannerBase, and the nested Factory creates instances.
 */
package com.torrobex.sdk.ad.banner;

import android.app.Activity;

import com.torrobex.sdk.layout.DimensionConfig.ConfigKey;
import com.torrobex.sdk.model.AdFormat;
import com.torrobex.sdk.model.ADProfile;

public class SizedBanner extends SizedBannerBase {
	public SizedBanner(Activity context, AdFormat format, ADProfile profile, AdControllerListener.EventListener listener) {
		super(context, format, profile, listener);
	}

	@Override
	protected int getBannerWidth() {
		return displayUtil.getDimension(ConfigKey.BANNER_WIDTH);
	}

	@Override
	protected int getBannerHeight() {
		return displayUtil.getDimension(ConfigKey.BANNER_HEIGHT);
	}

	/**
	 * Each create call returns a new SizedBanner built from the same four arguments.
	 */
	public static class Factory implements AdControllerListener {
		@Override
		public AdController create(Activity activity, AdFormat format, ADProfile profile, EventListener eventListener) {
			return new SizedBanner(activity, format, profile, eventListener);
		}
	}
}
