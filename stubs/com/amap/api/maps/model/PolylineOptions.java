// Stand-in for the AMap SDK's com.amap.api.maps.model.PolylineOptions (map renderer not rebuilt).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor;
	private float mWidth;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			mPoints.add(point);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}
}
