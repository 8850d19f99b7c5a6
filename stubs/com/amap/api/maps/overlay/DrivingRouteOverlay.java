// Stand-in for the AMap SDK's com.amap.api.maps.overlay.DrivingRouteOverlay (map renderer not rebuilt): start and end markers and the path's line.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

public class DrivingRouteOverlay extends MapOverlay {
	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
		super(map, start, end);
		for (DriveStep step : path.getSteps()) {
			mRoute.addAll(step.getPolyline());
		}
	}
}
