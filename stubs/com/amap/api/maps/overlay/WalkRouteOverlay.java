// Stand-in for the AMap SDK's com.amap.api.maps.overlay.WalkRouteOverlay (map renderer not rebuilt): start and end markers and the path's line.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

public class WalkRouteOverlay extends MapOverlay {
	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
		super(map, start, end);
		for (WalkStep step : path.getSteps()) {
			mRoute.addAll(step.getPolyline());
		}
	}
}
