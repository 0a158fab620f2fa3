/*
 * A pooled list cell that hosts one stream-format ad card and carries what the pool searches on:
 * slot, shownAt and the position inside its TransientProperties. The first bind while an Activity
 * is held creates a CardAdView renderer through the controller registry and renders into this
 * layout; later binds only update the fields. Playback, background and teardown calls go to the
 * renderer and do nothing before it exists. The listener reports impression, click, mute and
 * unmute with the stored position. After release the Activity is dropped, so bind does nothing.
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

public class StreamItemView extends RelativeLayout {

	private String placement = null;
	private String slot = null;
	private long shownAt = 0;	
	private int position = 0;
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
	
	public StreamItemView(Context context) {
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
	
	public void bind(int position, String placement, 
			String slot, ADProfile cpi, TransientProperties extra, 
			int costPerCoupon, boolean mute) {
		
		if (activity != null) {
			
			this.position = position;
			this.placement = placement;
			this.slot = slot;
			this.profile = cpi;
			this.properties = extra;
			// shownAt is the pool's eviction clock: the view with the smallest value is evicted
			// first, and reuse through refreshShownAt moves it forward.
			this.shownAt = System.currentTimeMillis();

			if (renderer == null) {
				AdControllerListener implAdController = AdControllerRegistry.find(profile.getFormat());
				if (implAdController != null) {
					renderer = (CardAdView) implAdController.create(
							activity, AdFormat.STREAM, profile, listener);
					// The renderer receives the position argument as its index, which can differ
					// from the position in extra that matches and matchesRange compare.
					renderer.setIndex(this.position);
					renderer.setPlacement(placement);
					renderer.setTransientProperties(properties);
					renderer.render(this, costPerCoupon, mute);
				}
			}		
		}
	}
	
	private void trackEvent(EventType event) {
		if (profile != null) {
			// Events carry the bound position as index and the key from properties, so properties
			// must be set by bind before any event fires.
			AdManager.getInstance(activity).trackEvent(
					profile.getId(),
					position,
					placement,
					properties.getKey(),
					"*",
					event,
					profile.getEventTrackers("*", event));
		}
	}
	
	public ADProfile getProfile() {
		return profile;
	}
	
	public TransientProperties getProperties() {
		return properties;
	}
	
	public long getShownAt() {
		return shownAt;
	}
	
	public void refreshShownAt() {
		this.shownAt = System.currentTimeMillis();
	}
	
	public String getSlot() {
		return slot;
	}
	
	public boolean matches(String slot, int position) {
		// The slot argument must be non-null and bind must have set properties; the position
		// compared is the one inside properties, not the bound index.
		return slot.equals(this.slot) && position == this.properties.getPosition();
	}

	public boolean matchesRange(String slot, int startPosition, int endPosition) {
		int position = this.properties.getPosition();
		// Both bounds are inclusive, so a range of 3 to 8 accepts positions 3 and 8.
		return slot.equals(this.slot) && position >= startPosition && position <= endPosition;
	}

	/**
	 * halt only pauses, and unlike release it keeps the renderer for a later resume.
	 */
	public void halt() {
		if (renderer != null) {
			renderer.pause();
		}
	}
	
	@Override
	public void setBackgroundColor(int color) {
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

	@SuppressWarnings("deprecation")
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
	
	public void release() {
		if (renderer != null) {
			renderer.pause();
			// Pause runs before destroy. Afterwards activity becomes null, so the view cannot be
			// bound again.
			renderer.destroy();
		}
		if (activity != null) {
			try {
				removeAllViews();
			} catch (Exception e) {
			}
			activity = null;	
		}
	}
	
}
