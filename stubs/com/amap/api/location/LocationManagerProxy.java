// Stand-in for the AMap SDK's com.amap.api.location.LocationManagerProxy (location device not rebuilt): the app only fetches it.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {
	private static LocationManagerProxy sInstance;

	private LocationManagerProxy() {
	}

	/**
	 * The context is ignored in this stub; the AMap SDK's proxy uses it to reach the device's
	 * location services.
	 */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy();
		}
		return sInstance;
	}
}
