// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor (map renderer not rebuilt): names the drawable of a marker icon.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	private int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
