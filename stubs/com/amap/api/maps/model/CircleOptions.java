// Stand-in for the AMap SDK's com.amap.api.maps.model.CircleOptions (map renderer not rebuilt).
package com.amap.api.maps.model;

public final class CircleOptions {
	private LatLng mCenter;
	private double mRadius;
	private float mStrokeWidth;
	private int mStrokeColor;
	private int mFillColor;
	private boolean mVisible = true;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	/** Metres. */
	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public CircleOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}
}
