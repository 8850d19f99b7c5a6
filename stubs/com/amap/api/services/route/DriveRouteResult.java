// Stand-in for the AMap SDK's com.amap.api.services.route.DriveRouteResult (search services not rebuilt).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {
	/**
	 * The SDK's result also reports getTaxiCost(); this stub has no such member.
	 */
	private LatLonPoint mStartPos;
	private LatLonPoint mTargetPos;
	private List<DrivePath> mPaths;

	DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<DrivePath> paths) {
		mStartPos = startPos;
		mTargetPos = targetPos;
		mPaths = paths;
	}

	public List<DrivePath> getPaths() {
		return mPaths;
	}

	public LatLonPoint getStartPos() {
		return mStartPos;
	}

	public LatLonPoint getTargetPos() {
		return mTargetPos;
	}
}
