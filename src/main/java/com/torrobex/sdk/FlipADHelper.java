/*
 * Hands out ad views for ViewPager pages and, once scrolling settles on a page, fills that page's
 * view with a fetched ad profile. requestAD records a request the first time a position is asked
 * for and registers a holder for a new view. loadProfile fetches a profile in the background into
 * pendingProfile and retries on failure; consume takes it and schedules the next fetch.
 * onPageSelected only notes the target page, and onPageScrollStateChanged does the switch on idle,
 * sharing holders, pendingProfile and the handler with the other callbacks.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.playback.AdRequestManager;
import com.torrobex.sdk.view.FlipAdView;
import com.torrobex.sdk.model.ADProfile;

public class FlipADHelper implements ViewPager.OnPageChangeListener {

	/**
	 * Ties a created ad view to its pager position; mReady turns true only after a profile was
	 * shown in it, so revisiting the page reuses that view instead of consuming another profile.
	 */
	class ADHolder {
		public FlipAdView mView;
		public int mPosition;
		public boolean mReady;

		public ADHolder(FlipAdView view, int position) {
			this.mView = view;
			this.mPosition = position;
			this.mReady = false;
		}
	}

	private Activity activity = null;

	private FlipAdView currentView = null;

	private SparseArray<ADHolder> holders = null;
	private String placement = null;
	/**
	 * Request ordinal passed to the ad manager and loader; it starts at 1 in the constructor and
	 * rises once per newly requested position, so requestCount - 1 is the ordinal of the latest
	 * recorded request.
	 */
	private int requestCount = 0;
	/**
	 * Compared with selectedPage on idle so the page-switch work runs once per settled change, not
	 * on every idle event.
	 */
	private int lastPage = -1;
	private int selectedPage = -1;

	private AdRequestManager loader = null;
	private ADProfile pendingProfile = null;

	private Handler handler = null;

	/**
	 * Positions already recorded as requests, so repeated requestAD calls for one position count
	 * only once.
	 */
	private SparseBooleanArray requestedSlots = new SparseBooleanArray();

	public FlipADHelper(Activity activity, String placement) {
		this.activity = activity;
		this.handler = new Handler();

		this.placement = placement;

		this.currentView = null;
		this.holders = new SparseArray<ADHolder>();
		this.requestCount = 1;
		this.loader = AdManager.getInstance(activity).getRequestManager();
		this.pendingProfile = null;
	}

	public void destroy() {
		this.activity = null;
		this.handler = null;
	}

	public void setActive() {
		AdManager.getInstance(activity).activatePlacement(placement);
		loadProfile();
	}

	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			loadProfile();
		}
	};

	private void loadProfile() {
		// onReady stores the profile under the helper's lock, matching the synchronized consume;
		// onFailed retries after 250 ms unless destroy has cleared the handler.
		loader.fetchProfile(placement, requestCount, new AdRequestManager.ReadyCallback() {
			@Override
			public void onReady(ADProfile profile) {
				synchronized (FlipADHelper.this) {
					pendingProfile = profile;
				}
			}

			@Override
			public void onFailed() {
				if (null != handler) {
					handler.postDelayed(loadTask, 250);
				}
			}
		}, null);
	}

	private void prefetch() {
		loader.prefetch(placement, requestCount);
	}

	public synchronized FlipAdView requestAD(int position) {
		FlipAdView view = null;
		try {
			// Example: the first requestAD(3) records the request with ordinal 1 (counter becomes
			// 2) and marks slot 3; a second requestAD(3) skips recording but still builds a fresh
			// view and replaces the holder at 3. A blocked placement returns null with no view.
			if(placement != null && !this.requestedSlots.get(position)) {
				if (AdManager.getInstance(activity).isRequestBlocked(placement)) {
					return view;
				}
				AdManager.getInstance(activity).recordRequest(placement, requestCount++);
				requestedSlots.put(position, true);
			}
			view = new FlipAdView(activity);
			holders.put(position, new ADHolder(view, position));
		} catch (Exception e) {}

		return view;
	}

	public synchronized ADProfile consume() {
		ADProfile profile = null;
		if (null != pendingProfile) {
			// Either branch clears pendingProfile and schedules another fetch in 500 ms; an
			// invalid profile is dropped, so the caller gets null.
			if (pendingProfile.isValid(
					AdManager.getInstance(activity).getState()) == false) {
				// prefetch next
				pendingProfile = null;
				handler.postDelayed(loadTask, 500);
			} else {
				// consume the available one
				// prefetch next
				profile = pendingProfile;
				pendingProfile = null;
				handler.postDelayed(loadTask, 500);
			}
		}
		return profile;
	}

	public void onStart() {
		if (null != currentView) {
			currentView.pause();
			currentView.stop();
		}

		// Removing the task first keeps at most one scheduled load when onStart is called
		// repeatedly; nothing is scheduled while a profile is already waiting.
		if (null == pendingProfile) {
			handler.removeCallbacks(loadTask);
			handler.postDelayed(loadTask, 250);
		}
	}

	public void onStop() {
		if (null != currentView) {
			currentView.resume();
			currentView.release();
		}
		// Cancels any scheduled fetch, then asks the loader to prefetch for the current request
		// ordinal.
		handler.removeCallbacks(loadTask);
		prefetch();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (ViewPager.SCROLL_STATE_IDLE == state) {
			synchronized (this) {
				if (selectedPage != lastPage) {
					if (currentView != null) {
						currentView.resume();
						currentView.release();
						currentView = null;
					}

					// A holder that already shows an ad is reused; an idle unfilled one gets a
					// consumed profile; if none is available it is shown empty and stays not
					// ready, so the next visit tries again.
					ADHolder adHolder = holders.get(selectedPage);
					if (adHolder != null) {
						if (adHolder.mReady) {
							currentView = adHolder.mView;
							adHolder.mView.pause();
							adHolder.mView.stop();
						} else if (!adHolder.mView.isBusy()) {
							ADProfile profile = consume();
							if (profile != null) {
								adHolder.mView.show(
										profile, requestCount - 1, placement);
								adHolder.mView.pause();
								adHolder.mView.stop();
								currentView = adHolder.mView;
								adHolder.mReady = true;
							} else {
								adHolder.mView.show(null, 0, null);
							}
						}
					}
					lastPage = selectedPage;
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		selectedPage = position;
	}
}
