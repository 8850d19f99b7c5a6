// Stand-in for the AMap SDK's com.amap.api.services.route.WalkPath (search services not rebuilt).
package com.amap.api.services.route;

import java.util.List;

public class WalkPath extends Path {
	private List<WalkStep> mSteps;

	WalkPath(float distance, List<WalkStep> steps) {
		super(distance);
		mSteps = steps;
	}

	public List<WalkStep> getSteps() {
		return mSteps;
	}
}
