/*
 * Places ads into a scrolling list: it fetches ad profiles for a placement, asks the ADListener
 * which list position each should take, and serves pooled StreamItemViews for those positions.
 * Profiles come from preroll's synchronous getProfile or from onADLoaded after requestAd; any that
 * cannot be placed yet wait in pending and are retried by flushPending. Scroll callbacks track the
 * visible range and scroll state, which checkIdle uses, only while this helper is the pool's
 * current one, to hide out-of-range views and act on the visible one. getAD also triggers the next
 * request once the adapter asks far enough past the last ad.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.torrobex.sdk.cache.StreamViewPool;
import com.torrobex.sdk.listener.AdLoadListener;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.playback.AdRequestManager;
import com.torrobex.sdk.view.AdVideoView;
import com.torrobex.sdk.view.StreamItemView;
import com.torrobex.sdk.model.ADProfile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StreamHelper implements OnScrollListener, AdLoadListener {

	public static interface ADListener {
		public int onADLoaded(int targetPosition);
	}

	public static class TransientProperties {

		public static final int INVALID_PLACE = -1;
		public static final int INVALID_POSITION = -1;

		private String key;
		private int position;
		private int place;
		private boolean engaged;

		public TransientProperties(String poolKey, int position, int place) {
			// Example: pool key "K" and position 7 give "K_7".
			this.key = poolKey + "_" + position;
			this.position = position;
			this.place = place;
			this.engaged = false;
		}

		public String getKey() {
			return this.key;
		}

		public int getPosition() {
			return this.position;
		}

		public int getPlace() {
			return this.place;
		}

		public boolean isEngaged() {
			return this.engaged;
		}

		public void setEngaged(boolean engaged) {
			this.engaged = engaged;
		}

	}

	class ADHolder {
		public ADProfile mProfile;
		public TransientProperties mProps;

		public ADHolder(ADProfile profile, TransientProperties props) {
			mProfile = profile;
			mProps = props;
		}
	}

	private Context context;
	private Handler handler;
	private StreamViewPool controller;
	private AdRequestManager loader;

	private String placement;
	/**
	 * Ordinal of the next ad, starting at 1; insertAd increments it whenever it reaches the
	 * listener, even if the listener declines.
	 */
	private int adPlace;
	private int startOffset;
	private int spacing;
	private int maxAds;
	private int firstVisible = -1;
	private int lastVisible = -1;
	/**
	 * Starts at spacing - startOffset - 1 so the request threshold lastAdPosition + startOffset
	 * begins at spacing - 1; with spacing 5 and offset 2 it is 2 and the threshold 4.
	 */
	private int lastAdPosition;
	private int scrollState;

	private String key;

	private ADListener listener;
	private SparseArray<ADHolder> ads;

	private boolean loading;
	private boolean placedFirst;
	private boolean paused;
	private boolean enabled;

	private boolean deferPreroll;

	/**
	 * Profiles awaiting placement, in arrival order; all access synchronizes on the list itself.
	 */
	private LinkedList<ADProfile> pending;

	public StreamHelper(Context context, String placement) {
		this.deferPreroll = false;
		init(context, placement);
	}

	public StreamHelper(Context context, String placement, boolean withoutPreroll) {
		this.deferPreroll = withoutPreroll;
		init(context, placement);
	}

	private void init(Context context, String placement) {
		this.context = context;
		this.handler = new Handler();
		this.ads = new SparseArray<ADHolder>();

		this.placement = placement;
		this.pending = new LinkedList<ADProfile>();
		// The current time makes the key distinct per instance of the same placement, keeping
		// pooled views of separate lists apart.
		this.key = this.placement + "_" + System.currentTimeMillis();
		this.adPlace = 1;
		this.startOffset = AdManager.getInstance(context).getStartOffset(this.placement);
		this.spacing = AdManager.getInstance(context).getSpacing(this.placement);
		this.maxAds = AdManager.getInstance(context).getMaxPosition(this.placement);
		this.enabled = AdManager.getInstance(context).isEnabled();

		lastAdPosition = this.spacing - this.startOffset - 1;

		this.controller = AdManager.getInstance(context).getStreamViewPool();
		this.loader = AdManager.getInstance(context).getRequestManager();

		this.controller.register(this);

		if (!this.deferPreroll) {
			preroll();
		}
	}

	public void release() {
		this.context = null;
		this.listener = null;
		if (null != this.controller) {
			this.controller.unregister(this);
		}
	}

	public void reset() {
		this.ads.clear();
	}

	public String getKey() {
		return this.key;
	}

	public List<Integer> getAddedPosition() {
		List<Integer> posList = new ArrayList<Integer>();
		for (int i = 0; i < this.ads.size(); ++i) {
			posList.add(this.ads.keyAt(i));
		}
		return posList;
	}

	public void onPause() {
		if (context != null) {
			this.paused = true;
			if (this.controller.isCurrent(this)) {
				this.controller.releaseByKey(this.key);
			}
		}
	}

	public void onResume() {
		if (context != null) {
			this.paused = false;

			if (this.controller.isCurrent(this)) {
				checkIdle();
			}
		}
	}

	/**
	 * A blocked placement still fetches here but sets placedFirst, which skips the first-ad resume
	 * in getAD. A profile that cannot be placed yet (no listener or no room) is queued instead of
	 * lost.
	 */
	public void preroll() {
		if (enabled && context != null && this.maxAds > 0) {
			if (AdManager.getInstance(this.context).isRequestBlocked(this.placement)) {
				this.placedFirst = true;
			}
			this.loading = true;
			AdManager.getInstance(this.context).recordRequest(
					this.placement, this.adPlace);
			ADProfile profile = this.loader.getProfile(this.placement,
					this.adPlace, null);
			if (null != profile) {
				if (this.insertAd(profile) == -1) {
					this.queueProfile(profile);
				}
			}
			this.loading = false;
		}
	}

	public boolean isAd(int position) {
		return this.ads.get(position) != null;
	}

	public boolean isAd(View view) {
		return null != view
				&& (view instanceof StreamItemView || view instanceof AdVideoView);
	}

	public View getAD(int position, boolean reuse) {
		return getAD(position, TransientProperties.INVALID_PLACE, reuse);
	}

	public View getAD(int position) {
		return getAD(position, TransientProperties.INVALID_PLACE, true);
	}

	public View getAD(int position, int place) {
		return getAD(position, place, true);
	}

	private StreamItemView getAD(int position, int place, boolean reuse) {
		StreamItemView sAD = null;
		if (enabled && context != null) {
			// The context must be an Activity, otherwise this cast throws.
			Activity activity = (Activity) this.context;
			ADHolder ad = this.ads.get(position);
			if (ad != null) {
				sAD = this.controller.obtainView(activity,
						ad.mProps.place, this.placement, this.key,
						ad.mProfile, ad.mProps, position, place, reuse);
				// The first ad (place 1) is resumed once if idle, not paused and within the
				// visible range; placedFirst is set either way so this runs only once.
				if (this.controller.isCurrent(this) && !this.placedFirst
						&& ad.mProps.getPlace() == 1) {
					if (!this.paused && this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						if (this.lastVisible == -1 || position <= this.lastVisible) {
							sAD.resume();
						}
					}

					this.placedFirst = true;
				}
			} else if (position < this.maxAds) {
				this.flushPending();
				// A new request needs no request in flight, the position at or past lastAdPosition
				// + startOffset and at least spacing. Example with spacing 5, offset 2 and
				// lastAdPosition 2: position 4 passes the first check but not the second, so
				// position 5 is the first to request.
				if (!this.loading && position >=
						(this.lastAdPosition + this.startOffset) &&
						position >= this.spacing &&
						!AdManager.getInstance(this.context).isRequestBlocked(this.placement)) {

					AdManager.getInstance(this.context).recordRequest(
							this.placement, this.adPlace);
					this.loading = true;
					this.loader.requestAd(this.key, this.placement,
							this.adPlace, this, null);
				}
			}
		}
		return sAD;
	}

	public int getItemViewType(int position) {
		if (this.enabled && null != this.context) {
			return this.controller.statusOf(this.key, position);
		} else {
			return -1;
		}
	}

	public void setActive() {
		if (null != this.context) {
			AdManager.getInstance(this.context).activatePlacement(this.placement);
			this.controller.setCurrent(this);
		}
	}

	/**
	 * Setting a listener lets profiles queued before it existed be placed right away.
	 */
	public void setListener(ADListener listener) {
		this.listener = listener;
		this.flushPending();
	}

	public void checkIdle() {
		if (!enabled || null == this.context) {
			return;
		}

		if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (this.controller.isCurrent(this)) {
				this.controller.hideOutOfRange(this.key,
						this.firstVisible, this.lastVisible);
				StreamItemView foundView = this.controller.findView(this.key,
						this.firstVisible, this.lastVisible);
				if (foundView != null && !this.paused) {
					foundView.resume();
					foundView.suspend();
				}
			}
		}
	}

	private int insertAd(ADProfile profile) {
		if (null == this.context || null == this.listener) {
			return -1;
		}

		int target = -1;
		// Candidate slot is the later of the last visible index and the spacing threshold, pushed
		// one further when the last visible index is the last ad. Example: lastVisible 10,
		// lastAdPosition 6, offset 3 gives 10. Returns -1 without touching loading or adPlace when
		// no context or listener exists or the candidate reaches maxAds.
		int max = Math.max(this.lastVisible, this.lastAdPosition + this.startOffset);
		if (this.lastVisible == this.lastAdPosition) {
			max = max + 1;
		}
		if (max >= this.maxAds) {
			return target;
		}
		target = this.listener.onADLoaded(max);

		if (target != -1) {
			// keep the last position of last dummy visible
			this.lastAdPosition = target;
			TransientProperties props = new TransientProperties(
					this.key, this.lastAdPosition, this.adPlace);
			ADHolder holder = new ADHolder(profile, props);
			this.ads.put(this.lastAdPosition, holder);
			checkIdle();
		}
		this.loading = false;
		this.adPlace++;
		return target;
	}

	@Override
	public void onADLoaded(String key, final ADProfile profile) {
		if (null == this.handler) {
			this.loading = false;
			return;
		}

		// Without a listener the profile waits in the queue; otherwise insertion is posted to the
		// handler so it runs on the thread that created it, after earlier queued profiles.
		if (this.listener == null) {
			this.queueProfile(profile);
		} else {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					flushPending();
					insertAd(profile);
				}
			});
		}
	}

	private void queueProfile(ADProfile profile) {
		synchronized(this.pending) {
			this.pending.offer(profile);
		}
	}

	private ADProfile pollProfile() {
		synchronized(this.pending) {
			return this.pending.poll();
		}
	}

	private void flushPending() {
		synchronized(this.pending) {
			// Profiles are placed in order; the first one that fails goes back to the head and the
			// loop stops, so order is kept for the next flush. pollProfile re-locks the same list,
			// which Java allows.
			while (null != this.pending.peek()) {
				ADProfile profile = this.pollProfile();
				if (this.insertAd(profile) < 0) {
					this.pending.addFirst(profile);
					break;
				}
			}
		}
	}

	@Override
	public void onFailed(ADProfile profile, int errorCode) {
		// Clearing the flag lets the next getAD call issue a new request.
		this.loading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (visibleItemCount > 0) {
			this.firstVisible = firstVisibleItem;
			// lastVisible is one past the last visible index: first 3 with 4 visible gives 7.
			this.lastVisible = firstVisibleItem + visibleItemCount;
		} else {
			this.lastVisible = -1;
			this.firstVisible = -1;
		}

		if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			checkIdle();
		} else if (!this.paused) {
			StreamItemView foundView = this.controller.findView(this.key,
					this.firstVisible, this.lastVisible);
			if (foundView != null) {
				foundView.suspend();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored before checkIdle, which only acts when the new state is idle.
		this.scrollState = scrollState;
		checkIdle();
	}
}
