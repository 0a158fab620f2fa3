/*
 * Plays a video creative in a TextureView at the left of the banner and overlays up to three
 * endcard images that switch as playback passes their presentation times. The surface callback or
 * start calls restartVideoLoad, which posts loadVideoTask after 300 ms; once the player is
 * prepared, progressTask polls every 33 ms until playback is under way, then onPlaybackStarted
 * posts endcardTask, which reruns every 500 ms while updateEndcard returns true. active gates
 * these callbacks: start sets it, and stop clears it after removing the three tasks and stopping
 * playback if it runs. endcardTimes and endcardViews share indices, both built in ENDCARD1 to
 * ENDCARD3 order skipping empty slots.
 */
package com.torrobex.sdk.ad.banner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrobex.sdk.view.BannerImageView;
import com.torrobex.sdk.view.VideoTextureView;
import com.torrobex.sdk.download.StorageInfo;
import com.torrobex.sdk.download.TouchFeedback;
import com.torrobex.sdk.layout.DimensionConfig.ConfigKey;
import com.torrobex.sdk.model.AdFormat;
import com.torrobex.sdk.model.ADProfile;

import java.util.ArrayList;

public class VideoBanner extends AdController {
	protected VideoTextureView videoView = null;
	protected Surface surface = null;
	protected boolean surfaceReady = false;
	protected boolean playing = false;
	/**
	 * True between a successful start and the following stop; the surface callback,
	 * scheduleProgress and progressTask all check it.
	 */
	protected boolean active = false;
	private ArrayList<Integer> endcardTimes = null;
	private ArrayList<BannerImageView> endcardViews = null;
	/**
	 * Index into endcardViews of the visible endcard, -1 while none is shown.
	 */
	private int shownEndcardIndex = -1;
	private com.a.c.b fadeInAnimator = null;
	private com.a.c.b fadeOutAnimator = null;

	/**
	 * Needs both a player and a surface; any playback already running on this placement is stopped
	 * first, and the file path is the storage path with the creative's file name appended.
	 */
	protected Runnable loadVideoTask = new Runnable() {
		@Override
		public void run() {
			if (player == null || surface == null) {
				return;
			}

			if (player.isPlaying(placement)) {
				player.stop(placement);
			}

			ADProfile.VideoCreative creative = (ADProfile.VideoCreative) profile.getCreative(ADProfile.SlotId.VIDEO);
			player.play(placement, profile, slot,
						surface, 0.0f,
						StorageInfo.getInstance(context).getPath() + creative.getFileName(),
						true,
						preparedListener,
						completionListener,
						errorListener);
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			scheduleProgress();
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			onVideoCompleted(player);
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return onVideoError(mp, what, extra);
		}
	};

	/**
	 * A position above 100 while playing counts as playback under way; until then the task reposts
	 * itself every 33 ms, and it quits once active is false.
	 */
	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (player == null || handler == null || !active) {
				return;
			}

			if (player.isPlaying(placement) && player.getPosition() > 100) {
				onPlaybackStarted();
			} else {
				handler.postDelayed(progressTask, 33);
			}
		}
	};

	/**
	 * Stops rescheduling once updateEndcard returns false, which happens whenever the player is
	 * not playing this placement.
	 */
	protected Runnable endcardTask = new Runnable() {
		@Override
		public void run() {
			int position = player.getPosition();
			if (updateEndcard(position) && handler != null) {
				handler.postDelayed(endcardTask, 500);
			}
		}
	};

	public VideoBanner(Activity context, AdFormat format, ADProfile profile, AdControllerListener.EventListener listener) {
		super(context, format, profile, listener);
		// Endcard times come from the profile at construction, before render creates the matching
		// views.
		this.initEndcardTimes();
	}

	private int getVideoDuration() {
		ADProfile.VideoCreative creative = (ADProfile.VideoCreative) profile.getCreative(ADProfile.SlotId.VIDEO);
		return creative.getDuration();
	}

	/**
	 * Times are floored and listed in slot order, skipping slots without a creative.
	 */
	private void initEndcardTimes() {
		this.endcardTimes = new ArrayList<Integer>();

		if (profile.hasCreative(ADProfile.SlotId.ENDCARD1)) {
			double presentationTime = profile.getProperty(ADProfile.PropertyKey.PRESENTATION_TIME1);
			this.endcardTimes.add((int)Math.floor(presentationTime));
		}

		if (profile.hasCreative(ADProfile.SlotId.ENDCARD2)) {
			double presentationTime = profile.getProperty(ADProfile.PropertyKey.PRESENTATION_TIME2);
			this.endcardTimes.add((int)Math.floor(presentationTime));
		}

		if (profile.hasCreative(ADProfile.SlotId.ENDCARD3)) {
			double presentationTime = profile.getProperty(ADProfile.PropertyKey.PRESENTATION_TIME3);
			this.endcardTimes.add((int)Math.floor(presentationTime));
		}

		// Skipped if no endcard creative exists, since the list is then empty.
		if (!this.endcardTimes.isEmpty() && this.endcardTimes.get(0) == 0) {
			this.shownEndcardIndex = 0;
			int videoDuration = this.getVideoDuration();
			for (int i = 0; i < this.endcardTimes.size(); ++i) {
				if (i > 0 && this.endcardTimes.get(i) == 0) {
					this.endcardTimes.set(i, (int) Math.floor(((float) 1.0f) * i / this.endcardTimes.size() * videoDuration));
				}
			}
		} else {
			this.shownEndcardIndex = -1;
		}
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
	 * Each view fills the width at banner height, centred, with a transparent background; the
	 * order matches endcardTimes.
	 */
	private ArrayList<BannerImageView> createEndcardViews() {
		ADProfile.SlotId[] ecSlots = new ADProfile.SlotId[] {
			ADProfile.SlotId.ENDCARD1,
			ADProfile.SlotId.ENDCARD2,
			ADProfile.SlotId.ENDCARD3
		};

		ArrayList<BannerImageView> frames = new ArrayList<BannerImageView>();
		for (ADProfile.SlotId slot : ecSlots) {
			if (profile.hasCreative(slot)) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							this.getBannerHeight());
				params.addRule(RelativeLayout.CENTER_IN_PARENT);

				BannerImageView v = createImageView(this.getBannerWidth(), this.getBannerHeight(), params);
				v.setBackgroundColor(Color.TRANSPARENT);
				this.loadImage(slot, v);
				frames.add(v);
			}
		}

		return frames;
	}

	private void updateEndcardVisibility() {
		if (this.endcardViews != null) {
			for (int i = 0; i < this.endcardViews.size(); ++i) {
				if (i == this.shownEndcardIndex) {
					this.endcardViews.get(i).setVisibility(View.VISIBLE);
				} else {
					this.endcardViews.get(i).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void render(RelativeLayout container) {
		super.render(container);

		// The white frame is 2 px larger than the video in each direction and starts 1 px further
		// left, so with both vertically centred it shows as a 1 px border around the video.
		RelativeLayout.LayoutParams flParams = new RelativeLayout.LayoutParams(
			displayUtil.getDimension(ConfigKey.BANNER_VIDEO_WIDTH)+2,
			displayUtil.getDimension(ConfigKey.BANNER_VIDEO_HEIGHT)+2);
		flParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		flParams.addRule(RelativeLayout.CENTER_VERTICAL);
		flParams.leftMargin = displayUtil.getDimension(ConfigKey.BANNER_VIDEO_MARGIN)-1;

		View videoFrame = new View(this.context);
		videoFrame.setBackgroundColor(Color.WHITE);
		videoFrame.setLayoutParams(flParams);

		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
			displayUtil.getDimension(ConfigKey.BANNER_VIDEO_WIDTH), 
			displayUtil.getDimension(ConfigKey.BANNER_VIDEO_HEIGHT));
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		videoParams.leftMargin = displayUtil.getDimension(ConfigKey.BANNER_VIDEO_MARGIN);

		this.videoView = new VideoTextureView(this.context, displayUtil.getDimension(ConfigKey.BANNER_VIDEO_WIDTH), displayUtil.getDimension(ConfigKey.BANNER_VIDEO_HEIGHT));
		this.videoView.setOnClickListener(this.clickListener);
		this.videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture texture) {
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture s, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
				// Returning false leaves releasing the SurfaceTexture to the caller rather than to
				// the view.
				return false;
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
				// If start already ran before the texture existed, the load is scheduled here
				// instead.
				VideoBanner.this.surface = new Surface(texture);
				VideoBanner.this.surfaceReady = true;
				if (VideoBanner.this.active) {
					VideoBanner.this.restartVideoLoad();
				}
			}
		});
		this.videoView.setLayoutParams(videoParams);

		this.endcardViews = this.createEndcardViews();
		this.updateEndcardVisibility();

		for (BannerImageView v : this.endcardViews) {
			container.addView(v);
			v.setOnClickListener(this.clickListener);
		}

		TouchFeedback.addViews(container, new View[]{videoFrame, this.videoView});
	}

	@Override
	public boolean start() {
		if (super.start()) {
			this.active = true;
			// Otherwise the load waits for onSurfaceTextureAvailable, or playback on this
			// placement is already running.
			if (surfaceReady && !this.player.isPlaying(this.placement)) {
				restartVideoLoad();
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean stop() {
		if (super.stop()) {
			if (handler != null) {
				handler.removeCallbacks(loadVideoTask);
				handler.removeCallbacks(progressTask);
				handler.removeCallbacks(endcardTask);
			}

			if (this.fadeInAnimator != null) {
				this.fadeInAnimator.b();
				this.fadeInAnimator = null;
			}

			if (this.fadeOutAnimator != null) {
				this.fadeOutAnimator.b();
				this.fadeOutAnimator = null;
			}

			if (this.active && this.player.isPlaying(this.placement)) {
				this.releaseVideo();
			}

			this.active = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called from the prepared listener; nothing is polled once the banner is inactive.
	 */
	private void scheduleProgress() {
		if (this.handler != null && active) {
			this.handler.postDelayed(progressTask, 33);
		}
	}

	/**
	 * Completion is handled like a pause, which also halts endcard updates because updateEndcard
	 * returns false when nothing plays.
	 */
	private void onVideoCompleted(MediaPlayer player) {
		this.onPlaybackPaused();
	}

	protected void onPlaybackStarted() {
		this.playing = true;

		if (this.handler != null) {
			this.handler.post(this.endcardTask);
		}
	}

	protected void onPlaybackPaused() {
		this.playing = false;

		if (this.handler != null) {
			// endcardTask is not removed here; it ends itself on its next run once the player
			// stops.
			this.handler.removeCallbacks(this.progressTask);
		}
	}

	/**
	 * Under the MediaPlayer.OnErrorListener contract, returning true marks the error as handled,
	 * so the completion listener is not called for it.
	 */
	protected boolean onVideoError(MediaPlayer mp, int what, int extra) {
		if (this.playing) {
			this.onPlaybackPaused();
		}

		return true;
	}

	/**
	 * Removing first keeps one pending load, so repeated calls within 300 ms lead to a single
	 * play.
	 */
	protected void restartVideoLoad() {
		if (this.handler != null) {
			this.handler.removeCallbacks(this.loadVideoTask);
			this.handler.postDelayed(this.loadVideoTask, 300);
		}
	}

	protected void releaseVideo() {
		if (player != null && player.isPlaying(placement)) {
			player.stop(placement);
			this.onPlaybackPaused();
		}
	}

	/**
	 * Picks the last index whose time is at or before position: with times 0, 10000, 20000 and
	 * position 12500 it gives 1. On a change the new view is made visible at once and the old one
	 * is set GONE when the new view's animation ends.
	 */
	protected boolean updateEndcard(int position) {
		if (player == null || !player.isPlaying(placement)) {
			return false;
		}

		int newEndcardIndex = this.shownEndcardIndex;
		for (int i = 0; i < this.endcardTimes.size(); ++i) {
			if (this.endcardTimes.get(i) <= position) {
				newEndcardIndex = i;
			}
		}

		if (newEndcardIndex != this.shownEndcardIndex) {
			View fadeInView = this.endcardViews.get(newEndcardIndex);
			com.a.c.a_2.a(fadeInView, 0.0f);
			fadeInView.setVisibility(View.VISIBLE);

			// no endcard shown yet: nothing to fade out
			final View fadeOutView = this.shownEndcardIndex >= 0 ? this.endcardViews.get(this.shownEndcardIndex) : null;
			this.fadeInAnimator = com.a.c.b.a(fadeInView).i(1.0f).a(1000L).a(new com.a.a.a.a_2() {
				@Override
				public void onAnimationStart(com.a.a.a animator) {
				}

				@Override
				public void onAnimationRepeat(com.a.a.a animator) {
				}

				@Override
				public void onAnimationEnd(com.a.a.a animator) {
					if (fadeOutView != null) {
						fadeOutView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationCancel(com.a.a.a animator) {
				}
			});

			if (fadeOutView != null) {
				// Kept in a field so stop can reach it; none is created when no endcard was shown
				// before.
				this.fadeOutAnimator = com.a.c.b.a(fadeOutView).i(0.0f).a(1000L);
			}

			this.shownEndcardIndex = newEndcardIndex;
		}

		return true;
	}

	public static class Factory implements AdControllerListener {
		@Override
		public AdController create(Activity activity, AdFormat format, ADProfile profile, EventListener eventListener) {
			return new VideoBanner(activity, format, profile, eventListener);
		}
	}
}
