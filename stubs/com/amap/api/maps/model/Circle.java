// Stand-in for the AMap SDK's com.amap.api.maps.model.Circle (map renderer not rebuilt): a circle kept on the stand-in map.
package com.amap.api.maps.model;

public final class Circle {
	private CircleOptions mOptions;

	public Circle(CircleOptions options) {
		mOptions = options;
	}
}
