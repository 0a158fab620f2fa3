/*
 * Image-rotating banner from RotatingImageBanner whose image views take the BANNER_WIDTH by
 * BANNER_HEIGHT dimensions; the nested Factory builds instances.
 */
package com.torrobex.sdk.ad.banner;

import android.app.Activity;

import com.torrobex.sdk.layout.DimensionConfig.ConfigKey;
import com.torrobex.sdk.model.AdFormat;
import com.torrobex.sdk.model.ADProfile;

public class StandardBanner extends RotatingImageBanner {
	public StandardBanner(Activity context, AdFormat format, ADProfile profile, AdControllerListener.EventListener listener) {
		super(context, format, profile, listener);
	}

	/**
	 * RotatingImageBanner.render reads these two sizes once, for the layout params shared by all
	 * its image views.
	 */
	@Override
	protected int getBannerWidth() {
		return displayUtil.getDimension(ConfigKey.BANNER_WIDTH);
	}

	@Override
	protected int getBannerHeight() {
		return displayUtil.getDimension(ConfigKey.BANNER_HEIGHT);
	}

	public static class Factory implements AdControllerListener {
		@Override
		public AdController create(Activity activity, AdFormat format, ADProfile profile, EventListener eventListener) {
			return new StandardBanner(activity, format, profile, eventListener);
		}
	}
}
