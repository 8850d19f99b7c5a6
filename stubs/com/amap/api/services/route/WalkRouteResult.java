// Stand-in for the AMap SDK's com.amap.api.services.route.WalkRouteResult (search services not rebuilt).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkRouteResult {
	private LatLonPoint mStartPos;
	private LatLonPoint mTargetPos;
	private List<WalkPath> mPaths;

	WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<WalkPath> paths) {
		mStartPos = startPos;
		mTargetPos = targetPos;
		mPaths = paths;
	}

	public List<WalkPath> getPaths() {
		return mPaths;
	}

	public LatLonPoint getStartPos() {
		return mStartPos;
	}

	public LatLonPoint getTargetPos() {
		return mTargetPos;
	}
}
