// Stand-in for the AMap SDK's com.amap.api.services.core.LatLonPoint (search services not rebuilt): a point in degrees.
package com.amap.api.services.core;

public class LatLonPoint {
	private double mLatitude;
	private double mLongitude;

	public LatLonPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
