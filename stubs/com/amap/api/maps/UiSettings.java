// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings (map renderer not rebuilt): keeps the settings the app makes.
package com.amap.api.maps;

public class UiSettings {
	private boolean mCompassEnabled = true;
	private boolean mRotateGesturesEnabled = true;
	private boolean mZoomControlsEnabled = true;
	private int mLogoPosition;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	/** 2 is the bottom right corner. */
	public void setLogoPosition(int position) {
		mLogoPosition = position;
	}
}
