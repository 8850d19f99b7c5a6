// Stand-in for the AMap SDK's com.amap.api.maps.model.Polyline (map renderer not rebuilt): a line kept on the stand-in map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Polyline {
	private AMap mMap;
	private PolylineOptions mOptions;

	public Polyline(AMap map, PolylineOptions options) {
		mMap = map;
		mOptions = options;
	}

	public void remove() {
		mMap.remove(this);
	}
}
