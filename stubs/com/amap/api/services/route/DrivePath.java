// Stand-in for the AMap SDK's com.amap.api.services.route.DrivePath (search services not rebuilt).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath extends Path {
	private List<DriveStep> mSteps;

	DrivePath(float distance, List<DriveStep> steps) {
		super(distance);
		mSteps = steps;
	}

	public List<DriveStep> getSteps() {
		return mSteps;
	}
}
