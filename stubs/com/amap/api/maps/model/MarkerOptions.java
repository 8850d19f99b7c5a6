// Stand-in for the AMap SDK's com.amap.api.maps.model.MarkerOptions (map renderer not rebuilt).
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	float mAnchorU = 0.5f;
	float mAnchorV = 1f;
	String mTitle;
	String mSnippet;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/** null keeps the map's default pin. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}
}
