// Stand-in for the AMap SDK's com.amap.api.services.route.DriveStep (search services not rebuilt).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
	/**
	 * The SDK's step also has getOrientation() and getDuration(); this stub keeps only these four
	 * fields.
	 */
	private List<LatLonPoint> mPolyline;
	private String mRoad;
	private String mInstruction;
	private float mDistance;

	DriveStep(List<LatLonPoint> polyline, String road, String instruction, float distance) {
		mPolyline = polyline;
		mRoad = road;
		mInstruction = instruction;
		mDistance = distance;
	}

	public List<LatLonPoint> getPolyline() {
		return mPolyline;
	}

	public String getRoad() {
		return mRoad;
	}

	public String getInstruction() {
		return mInstruction;
	}

	/** Metres. */
	public float getDistance() {
		return mDistance;
	}
}
