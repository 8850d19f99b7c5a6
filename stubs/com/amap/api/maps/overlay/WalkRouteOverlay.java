// Stand-in for the AMap SDK's com.amap.api.maps.overlay.WalkRouteOverlay (map renderer not rebuilt): start and end markers and the path's line.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay extends MapOverlay {
	private WalkPath mPath;
	private LatLonPoint mStart;
	private LatLonPoint mEnd;

	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
		super(map);
		mPath = path;
		mStart = start;
		mEnd = end;
	}

	public void addToMap() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (WalkStep step : mPath.getSteps()) {
			for (LatLonPoint point : step.getPolyline()) {
				points.add(toLatLng(point));
			}
		}
		addMarker(toLatLng(mStart), "起点", null);
		addMarker(toLatLng(mEnd), "终点", null);
		addLine(points, ROUTE_COLOR);
	}
}
