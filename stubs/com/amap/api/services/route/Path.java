// Stand-in for the AMap SDK's com.amap.api.services.route.Path (search services not rebuilt).
package com.amap.api.services.route;

public class Path {
	private float mDistance;

	Path(float distance) {
		mDistance = distance;
	}

	/** Metres. */
	public float getDistance() {
		return mDistance;
	}
}
