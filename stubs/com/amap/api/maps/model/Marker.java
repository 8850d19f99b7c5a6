// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker (map renderer not rebuilt): a marker kept on the stand-in map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
	private AMap mMap;
	private MarkerOptions mOptions;

	public Marker(AMap map, MarkerOptions options) {
		mMap = map;
		mOptions = options;
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	/** Asks the map's InfoWindowAdapter for the window, as the real marker does. */
	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mMap.hideInfoWindow(this);
	}

	public void remove() {
		mMap.remove(this);
	}
}
