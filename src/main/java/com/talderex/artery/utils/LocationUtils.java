/*
 * Returns the last location cached by the network provider, or null when none is cached or when
 * any exception occurs, such as a missing permission.
 */
package com.talderex.artery.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

	public static Location getLocation(Context context) {
		Location location = null;
		try {
			LocationManager lm = getLocationManager(context);
			location = lm.getLastKnownLocation("network");
		} catch (Exception ex) {
		}
		return location;
	}

	private static LocationManager getLocationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

}
