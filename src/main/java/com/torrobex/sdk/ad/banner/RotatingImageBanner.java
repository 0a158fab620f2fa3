/*
 * Rotates through the image creatives in slots IMAGE1 to IMAGE3, stacked in the same spot of the
 * banner. render adds one hidden view per slot that has a creative, shows the first and registers
 * the banner as its own EqualizerTarget. start posts rotateTask, which calls onTick on every
 * target about every 100 ms; onTick adds up wall-clock time and, once it passes displayTime,
 * advances currentIndex and calls crossfadeImages. stop removes the task and, when a handler
 * exists, calls onPause on each target.
 */
package com.torrobex.sdk.ad.banner;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrobex.sdk.view.BannerImageView;
import com.torrobex.sdk.model.AdFormat;
import com.torrobex.sdk.model.ADProfile;

import java.util.ArrayList;
import java.util.List;

public class RotatingImageBanner extends AdController implements EqualizerTarget {
	/**
	 * Rotation follows this order; slots without a creative are skipped, so indices into
	 * imageViews need not match slot numbers.
	 */
	private static final ADProfile.SlotId[] imageSlots = {
		ADProfile.SlotId.IMAGE1,
		ADProfile.SlotId.IMAGE2,
		ADProfile.SlotId.IMAGE3
	};

	/**
	 * Both in milliseconds, since onTick compares them with differences of
	 * System.currentTimeMillis.
	 */
	private long displayTime = 3000;
	private long transitionTime = 500;
	private List<View> imageViews = null;
	/**
	 * Stays -1 when no image slot has a creative; onTick then skips rotation when the
	 * display time runs out.
	 */
	private int currentIndex = -1;
	/**
	 * -1 means no tick yet; the first onTick only records the time.
	 */
	private long lastTickMillis = -1;
	private long elapsedMillis = 0;

	private Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			if (handler == null) {
				return;
			}

			// notify targets
			for (EqualizerTarget target : targets) {
				target.onTick(0);
			}

			// Reposts itself until stop removes it; the 0 passed to onTick is not used there.
			handler.postDelayed(rotateTask, 100);
		}
	};

	public RotatingImageBanner(Activity context, AdFormat format, ADProfile profile, AdControllerListener.EventListener listener) {
		super(context, format, profile, listener);

		this.targets = new ArrayList<EqualizerTarget>();

		if (this.profile.hasProperty(ADProfile.PropertyKey.TRANSITION_TIME)) {
			this.transitionTime = (long) this.profile.getProperty(ADProfile.PropertyKey.TRANSITION_TIME);
		}
	}

	@Override
	public void render(RelativeLayout container) {
		super.render(container);
		this.setContentType(ADProfile.ContentType.IMAGE);

		if (this.displayTime == -1 && profile.hasProperty(ADProfile.PropertyKey.DISPLAY_TIME)) {
			this.displayTime = (long) profile.getProperty(ADProfile.PropertyKey.DISPLAY_TIME);
		}

		this.imageViews = new ArrayList<View>();
		int targetWidth = this.getBannerWidth();
		int targetHeight = this.getBannerHeight();
		// One params object is shared by all image views, each centred at the subclass's banner
		// size.
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		for (ADProfile.SlotId slot : imageSlots) {
			if (!profile.hasCreative(slot)) {
				continue;
			}

			BannerImageView imgView = createImageView(targetWidth, targetHeight, imgParams);
			imgView.setOnClickListener(this.clickListener);
			com.a.c.a_2.a(imgView, 0.0f);
			imgView.setVisibility(View.GONE);
			this.loadImage(slot, imgView);
			this.imageViews.add(imgView);
			container.addView(imgView);
		}

		// Reset so the first tick after render only records a timestamp instead of counting time
		// from an earlier run.
		this.lastTickMillis = -1;
		if (this.imageViews.size() > 0) {
			this.currentIndex = 0;
			final View v = this.imageViews.get(this.currentIndex);
			v.setVisibility(View.VISIBLE);
			com.a.c.a_2.a(v, 1.0f);
		}

		// Without this entry the ticks from rotateTask would never reach onTick.
		this.targets.add(this);
	}

	/**
	 * Both views animate for transitionTime; the outgoing one is set GONE when its animation ends
	 * and the incoming one made VISIBLE when its animation starts. With a single image both
	 * indices are 0.
	 */
	private void crossfadeImages(int currentIndex, int nextIndex) {
		final View fadeOutView = this.imageViews.get(currentIndex);
		final View fadeInView = this.imageViews.get(nextIndex);

		com.a.c.b.a(fadeOutView).i(0.0f).a(transitionTime).a(new com.a.a.a.a_2() {
			@Override
			public void onAnimationStart(com.a.a.a animator) {
			}

			@Override
			public void onAnimationEnd(com.a.a.a animator) {
				fadeOutView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(com.a.a.a animator) {
			}

			@Override
			public void onAnimationRepeat(com.a.a.a animator) {
			}
		}).a();

		com.a.c.b.a(fadeInView).i(1.0f).a(transitionTime).a(new com.a.a.a.a_2() {
			@Override
			public void onAnimationStart(com.a.a.a animator) {
				fadeInView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(com.a.a.a animator) {
			}

			@Override
			public void onAnimationCancel(com.a.a.a animator) {
			}

			@Override
			public void onAnimationRepeat(com.a.a.a animator) {
			}
		}).a();
	}

	@Override
	public void onTick(int length) {	
		long now = System.currentTimeMillis();

		if (this.lastTickMillis == -1) {
			this.lastTickMillis = now;
		} else {
			this.elapsedMillis += (now - this.lastTickMillis);
			this.lastTickMillis = now;

			if (this.elapsedMillis > this.displayTime && this.imageViews.size() > 0) {
				int nextIndex = (this.currentIndex+1) % this.imageViews.size();
				int prevIndex = this.currentIndex;
				this.currentIndex = nextIndex;

				this.crossfadeImages(prevIndex, nextIndex);

				this.elapsedMillis = -this.transitionTime;
			}
		}
	}

	@Override
	public void onPause() {
		// Nothing to do...
	}

	@Override
	public void onShown() {
		// Nothing to do...
	}

	@Override
	public boolean start() {
		// Removing any queued rotateTask before posting keeps a single tick loop even if start
		// runs twice; the direct onTick(0) just records the starting timestamp.
		if (super.start()) {
			this.lastTickMillis = -1;
			this.elapsedMillis = 0;

			if (this.handler != null) {
				this.onTick(0);
				this.handler.removeCallbacks(rotateTask);
				this.handler.postDelayed(rotateTask, 100);
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean stop() {
		if (super.stop()) {
			if (this.handler != null) {
				this.handler.removeCallbacks(rotateTask);

				// notify targets
				for (EqualizerTarget target : this.targets) {
					target.onPause();
				}
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroyed() {
		// Nothing to do...
	}

	public static class Factory implements AdControllerListener {
		@Override
		public AdController create(Activity activity, AdFormat format, ADProfile profile, EventListener eventListener) {
			return new RotatingImageBanner(activity, format, profile, eventListener);
		}
	}
}
