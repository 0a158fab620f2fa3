/*
 * Decides whether a cached ad for a slot is still fresh, and records when it was stored. isFresh
 * finds the slot's placement type and picks a lifetime from the ad settings, using the slot value
 * first and the type value if that is zero. It compares the lifetime with a timestamp read from
 * the store under "type-slot", or else under the type alone. recordTime writes those same keys to
 * both the store and the settings store, and both methods need the settings store to find the
 * type.
 */
package com.torrobex.sdk.cache;

import com.torrobex.sdk.config.AdSettings;
import com.torrobex.sdk.download.StringUtils2;
import com.torrobex.sdk.layout.DataStore;
import com.torrobex.sdk.model.PlacementInfo;
import com.torrobex.sdk.playback.AdManager;

public class ExpiryTracker {

	private AdManager.Store store = null;
	private DataStore settings = null;
	
	public ExpiryTracker(DataStore tracker, AdManager.Store store) {
		settings = tracker;
		this.store = store;
	}
	
	/**
	 * With no settings store the type lookup yields null, so any slot counts as fresh. An empty
	 * slot or type also counts as fresh, while disabled expiry, a zero lifetime or no stored
	 * timestamp give false.
	 */
	public boolean isFresh(String slot) {
		
		boolean rtn = false;
		
		if (settings == null || !settings.isExpiryDisabled()) {
			
			if (StringUtils2.isEmpty(slot))
				return true;
			
			String type = null;
			
			PlacementInfo cpi = findProfile(slot);	
			if (cpi != null)
				type = cpi.getType();
			
			if (StringUtils2.isEmpty(type))
				return true;
			
			long expiry = lookupTime(type, slot);
			if (expiry != 0) {
				
				String key = buildKey(type, slot);
				long tstamp = store.getTimestamp(key);
				
				if (tstamp <= 0) {
					// fall back to the type-level record
					key = plainKey(type);
					tstamp = store.getTimestamp(key);
					if (tstamp <= 0)
						return rtn;
				}
				
				// Example: a lifetime of 60000 and a timestamp 30000 ms old give 30000 < 60000, so
				// fresh; abs also counts a future timestamp by its distance from now.
				return Math.abs(System.currentTimeMillis() - tstamp) < expiry;
			}
		}
		
		return rtn;
	}
	
	public void recordTime(String slot, long tstamp) {
		
		String type = null;
			
		PlacementInfo cpi = findProfile(slot);		
		if (cpi != null)
			type = cpi.getType();

		// Note that findProfile above returns null when there is no settings store, so this
		// check returns quietly in that case.
		if (settings == null || StringUtils2.isEmpty(type) || StringUtils2.isEmpty(slot))
			return;
		
		AdSettings config = store.getSettings();
		if (config == null || config.getData() == null)
			return;

		// Each key is written only when its own lifetime is non-zero, matching the two keys
		// isFresh may read.
		if (config.getSlotExpiry(slot) != 0)
			storeTime(buildKey(type, slot), tstamp);
		
		if (config.getTypeExpiry(type) != 0)
			storeTime(buildKey(type, null), tstamp);
		
	}
	
	private void storeTime(String key, long tstamp) {
		store.put(key, String.valueOf(tstamp));
		settings.saveTimestamp(key, tstamp);
	}
	
	private long lookupTime(String type, String slot) {
		
		long rtn = 0;
		if (settings == null)
			return rtn;
			
		AdSettings config = store.getSettings();
		if (config == null)
			return rtn;
		
		rtn = config.getSlotExpiry(slot);
		if (rtn == 0)
			rtn = config.getTypeExpiry(type);
		
		return rtn;
	}
	
	private PlacementInfo findProfile(String slot) {
		
		return settings != null ? settings.getPlacementInfo(slot) : null;
		
	}
	
	private String plainKey(String type) {
		return buildKey(type, null);
	}
	
	private String buildKey(String type, String slot) {
		// Type "video" with slot "s1" gives "video-s1"; a null slot gives the bare type, which is
		// the type-level key.
		return slot != null ? new StringBuilder(String.valueOf(type)).append("-").append(slot).toString() : type;
	}
	
}
