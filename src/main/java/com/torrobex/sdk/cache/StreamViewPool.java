/*
 * Keeps a small cache of stream ad views so list rows can reuse them, split into two queues of
 * four chosen by the profile's format kind. obtainView returns a queued view for a slot and
 * position, or builds, binds and queues a new one. When a queue is full, the least recently shown
 * view is evicted first. Registered helpers are held by weak reference under their key. setCurrent
 * marks one key active and halts pooled views when the key changes, while unregister and reset2
 * release views and forget helpers.
 */
package com.torrobex.sdk.cache;

import android.app.Activity;
import android.support.v4.view.ViewCompat;

import com.torrobex.sdk.StreamHelper;
import com.torrobex.sdk.StreamHelper.TransientProperties;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.view.StreamItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class StreamViewPool {
	
	private String currentKey = null;
	private ViewQueue primaryPool = null;
	private ViewQueue secondaryPool = null;
	/**
	 * Weak references let a helper be collected without unregistering; reset2 skips any that
	 * already have been.
	 */
	private Map<String, WeakReference<StreamHelper>> helpers = null;
	
	public StreamViewPool() {
		primaryPool = new ViewQueue(4);
		secondaryPool = new ViewQueue(4);
		helpers = new HashMap<String, WeakReference<StreamHelper>>();
	}
	
	public void register(StreamHelper helper) {
		helpers.put(helper.getKey(), new WeakReference<StreamHelper>(helper));
	}
	
	public void pauseOthers(StreamItemView activeView) {
		primaryPool.deactivateOthers(activeView);
		secondaryPool.deactivateOthers(activeView);
	}
	
	// -2 when a pooled view already holds this position, otherwise -1
	public int statusOf(String slot, int position) {
		
		int rtn = -1;
		
		// The secondary queue is checked first; a hit in either queue is enough for -2.
		boolean isBusy = secondaryPool.contains(slot, position);
		if (!isBusy) {
			isBusy = primaryPool.contains(slot, position);
		}

		if (isBusy)
			rtn = -2;
		
		return rtn;
	}
	
	public StreamItemView obtainView(Activity activity, int pageIndex,
			String placement, String slot, ADProfile cpi,
			TransientProperties extra, int position,
			int costPerCoupon, boolean mute) {
		
		ViewQueue pool = null;
		if (ADProfile.FormatKind.matches(cpi.getFormat())) {
			pool = secondaryPool;
		} else {
			pool = primaryPool;
		}
		
		// Reuse refreshes shownAt, which moves the view to the back of the eviction order.
		StreamItemView rtn = pool.findByPosition(slot, position);
		if (rtn != null) {
			rtn.refreshShownAt();
		} else {
			
			rtn = new StreamItemView(activity);		
			// pageIndex is passed as the view's index; later lookups match on the position held in
			// extra instead.
			rtn.bind(pageIndex, placement, slot, cpi, extra, costPerCoupon, mute);
			
			// Clears the transient-state flag so the list is not asked to keep this view out of
			// normal recycling.
			ViewCompat.setHasTransientState(rtn, false);
			
			pool.add(rtn);
		}
		
		return rtn;
	}
	
	public StreamItemView findView(
			String slot, 
			int startPositionsVisible, 
			int endPositionsVisible) {
		
		// The primary queue wins; the secondary one is searched only when the primary has no match
		// in range.
		StreamItemView rtn = primaryPool.findClosest(slot, startPositionsVisible, endPositionsVisible);
		if (rtn == null)
			rtn = secondaryPool.findClosest(slot, startPositionsVisible, endPositionsVisible);
		
		return rtn;
	}
	
	public void releaseByKey(String slot) {
		
		primaryPool.hideByKey(slot);
		secondaryPool.hideByKey(slot);
		
	}
	
	public void hideOutOfRange(
			String slot, 
			int startPositionsVisible, 
			int endPositionsVisible) {
		
		primaryPool.hideOutOfRange(slot, startPositionsVisible, endPositionsVisible);
		secondaryPool.hideOutOfRange(slot, startPositionsVisible, endPositionsVisible);
		
	}
	
	public boolean isCurrent(StreamHelper helper) {
		return helper.getKey().equals(currentKey);
	}
	
	public void setCurrent(StreamHelper helper) {
		String currentKey = helper.getKey();
		// On a key change, pauseOthers(null) halts every pooled view whose profile id is not -1.
		if (this.currentKey != currentKey)
			pauseOthers(null);
		this.currentKey = currentKey;
		helper.checkIdle();
	}
	
	public void unregister(StreamHelper helper) {
		// Views are paused and reset, then released and removed; any exception is swallowed, so
		// unregister never throws.
		try {
			
			String key = helper.getKey();
			releaseByKey(key);
			primaryPool.removeByKey(key);
			secondaryPool.removeByKey(key);
			helpers.remove(key);
			
		} catch (Exception e) {}
	}

	public void reset2() {
		
		// Only the current key's views get pause and restart here, before clear releases every
		// view in both queues.
		if (currentKey != null) {
			releaseByKey(currentKey);
			currentKey = null;
		}
		
		primaryPool.clear();
		secondaryPool.clear();
		
		Iterator<Entry<String, WeakReference<StreamHelper>>> iter = 
			helpers.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, WeakReference<StreamHelper>> tmp = iter.next();
			// Each helper still alive is reset before the map is emptied.
			if (tmp.getValue().get() != null)
				tmp.getValue().get().reset();
		}
		
		helpers.clear();
	}
	
	class ViewQueue {
		
		private int capacity = 0;
		private List<StreamItemView> views = null;
		
		public ViewQueue(int capacity) {
			this.capacity = capacity;
			this.views = new ArrayList<StreamItemView>(capacity);
		}
		
		/**
		 * A linear scan finds the smallest shownAt; on ties the earlier entry stays, since only a
		 * strictly larger target is replaced. Release runs after removal from the list.
		 */
		private void evictOldest() {
			
			if (views == null || views.size() == 0)
				return;
			
			StreamItemView target = views.get(0);
			for (StreamItemView view : views) {
				if (target.getShownAt() > view.getShownAt())
					target = view;
			}

			views.remove(target);
			
			target.release();
		}
		
		public void removeByKey(String slot) {
			
			// Matches are gathered first and removed afterwards, because removing from views
			// inside a for-each over it would throw ConcurrentModificationException.
			List<StreamItemView> hits = new ArrayList<StreamItemView>();
			for (StreamItemView view : views) {
				if (view != null && view.getSlot().equals(slot)) {
					hits.add(view);
				}
			}
			
			for (StreamItemView view : hits) {
				view.release();
				views.remove(view);
			}
		}
		
		public void clear() {
			for (StreamItemView view : views) {
				if (view != null)
					view.release();
			}
			views.clear();
		}
		
		public void add(StreamItemView view ) {
			
			if (views == null)
				return;
			
			// With capacity 4, adding a fifth view first evicts one, so a queue never holds more
			// than four.
			if (views.size() >= capacity)
				evictOldest();
			views.add(view);
					
		}

		public void deactivateOthers(StreamItemView activeView) {
			
			// A null active view maps to id -1, so every view whose profile id is not -1 is
			// halted.
			int peerPlacementId = 
				activeView == null ? -1 : activeView.getProfile().getId();
			
			for (StreamItemView view : views) {
				if (view.getProfile().getId() != peerPlacementId)
					view.halt();
			}
			
		}
		
		public void hideOutOfRange(
				String slot, 
				int startPositionsVisible, 
				int endPositionsVisible) {
			
			for (StreamItemView view : views) {
				// matchesRange is also false for any other slot, so those views are paused and
				// reset along with in-slot views outside the range.
				if (!view.matchesRange(slot, startPositionsVisible, endPositionsVisible)) {
					view.pause();
					view.restart();
				}
			}
		}
		
		public void hideByKey(String slot) {
			
			for (StreamItemView view : views) {
				if (view.getSlot().equals(slot)) {
					view.pause();
					view.restart();
				}
			}
		}
		
		// picks the matching view nearest to the centre of the visible range
		public StreamItemView findClosest(
				String slot, 
				int startPositionsVisible, 
				int endPositionsVisible) {
			
			// 100000 is the starting best distance, so only views closer than that can be chosen.
			int distance = 100000;
			// Example: a visible range of 3 to 8 gives floor(5.5) = 5, and views at 4 and 6 tie at
			// distance 1.
			int center = 
				(int) Math.floor(
					(startPositionsVisible + endPositionsVisible) * 0.5f);

			StreamItemView rtn = null;
			TransientProperties extra = null;
			for (StreamItemView view : views) {
				if (view.matchesRange(slot, startPositionsVisible, endPositionsVisible)) {
					extra = view.getProperties();
					int newDistance = Math.abs(extra.getPosition() - center);
					// On a tie, the later view in the list replaces the earlier one when its
					// position is not negative, so in the example above the view listed second
					// wins.
					if (newDistance < distance || 
							(newDistance == distance && -1 < extra.getPosition())) {
						distance = newDistance;
						rtn = view;
					}
				}
			}
			
			return rtn;
		}
		
		public boolean contains(String slot, int position) {
			return findByPosition(slot, position) != null;
		}
		
		public StreamItemView findByPosition(String slot, int position) {
			
			StreamItemView rtn = null;
			
			// Returns the first view in list order whose slot and extra position both match.
			for (StreamItemView tmp : views) {
				if (tmp.matches(slot, position)) {
					rtn = tmp;
					break;
				}
			}

			return rtn;
		}
	}
}
