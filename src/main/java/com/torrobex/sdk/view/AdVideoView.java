/*
 * Hosts one stream-format ad card inside a RelativeLayout. The first bind while an Activity is
 * held asks the controller registry for the profile's format, creates a CardAdView renderer with
 * this view's listener and renders into this layout. Later binds update the stored fields but keep
 * that renderer. Playback and background calls go to the renderer and do nothing before it exists,
 * and the listener reports impression, click, mute and unmute events to AdManager. recycle tears
 * the renderer down and drops the Activity, after which bind has no effect.
 */
package com.torrobex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.torrobex.sdk.StreamHelper.TransientProperties;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.AdFormat;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.tracking.EventType;
import com.torrobex.sdk.ad.banner.AdControllerListener;
import com.torrobex.sdk.ad.banner.AdControllerListener.EventListener;
import com.torrobex.sdk.ui.view.banner.AdControllerRegistry;
import com.torrobex.sdk.ad.banner.CardAdView;

public class AdVideoView extends RelativeLayout {

	private String placement = null;
	private String slot = null;
	private long shownAt = 0;
	private ADProfile profile = null;
	private TransientProperties properties = null;
	private Activity activity = null;
	private CardAdView renderer = null;
	
	private EventListener listener = new EventListener() {

		@Override
		public void onStart() {				
			trackEvent(EventType.IMPRESSION);
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onClick() {
			trackEvent(EventType.CLICK);
		}

		@Override
		public void onShow() {
		}

		@Override
		public void onHide() {
		}

		@Override
		public void onDismiss() {
		}

		@Override
		public void onReplay() {
		}

		@Override
		public void onMute() {
			trackEvent(EventType.MUTE);
		}

		@Override
		public void onUnmute() {
			trackEvent(EventType.UNMUTE);
		}
		
	};

	public AdVideoView(Context context) {
		super(context);
		// The cast needs an Activity context; any other Context throws ClassCastException here.
		activity = (Activity) context;
	}

	public void pause() {
		if (renderer != null) {
			renderer.pause();
		}
	}

	public void resume() {
		if (renderer != null) {
			renderer.play();
		}
	}

	public void suspend() {
		if (renderer != null) {
			renderer.suspend();
		}
	}

	public void restart() {
		if (renderer != null) {
			renderer.reset();
		}
	}

	public void bind(String placement, String slot, ADProfile cpi,
			TransientProperties extra, int costPerCoupon,
			boolean mute) {
		
		if (activity != null) {
			
			this.placement = placement;
			this.slot = slot;
			this.profile = cpi;
			this.properties = extra;
			this.shownAt = System.currentTimeMillis();

			if (renderer == null) {
				// If no controller is registered for the format, no renderer is made and the view
				// stays empty.
				AdControllerListener implAdController = AdControllerRegistry.find(profile.getFormat());
				if (implAdController != null) {
					renderer = (CardAdView) implAdController.create(
							activity, AdFormat.STREAM, profile, listener);
					renderer.setPlacement(placement);
					renderer.setTransientProperties(properties);
					renderer.render(this, costPerCoupon, mute);
				}
			}		
		}
	}
	
	private void trackEvent(EventType event) {
		if (profile != null) {
			// Events are reported with the index fixed at 1, the placement, the key from the bound
			// properties and "*" as the tracker group, so bind must have set properties before any
			// event fires.
			AdManager.getInstance(activity).trackEvent(
					profile.getId(),
					1,
					placement,
					properties.getKey(),
					"*",
					event,
					profile.getEventTrackers("*", event));
		}
	}

	public void recycle() {
		if (renderer != null) {
			renderer.pause();
			renderer.destroy();
		}
		if (activity != null) {
			// Exceptions from removing children are ignored so the Activity reference is still
			// cleared.
			try {
				removeAllViews();
			} catch (Exception e) {
			}
			activity = null;	
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// The call does not reach the superclass, so a background set before bind creates the
		// renderer has no effect.
		if (renderer != null) {
			renderer.applyBackgroundColor(color);
		}
	}

	@Override
	public void setBackground(Drawable background) {
		if (renderer != null) {
			renderer.applyBackground(background);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		if (renderer != null) {
			renderer.applyBackgroundDrawable(d);
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (renderer != null) {
			renderer.applyBackgroundResource(resid);
		}
	}
	
}
