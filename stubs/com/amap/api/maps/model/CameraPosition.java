// Stand-in for the AMap SDK's com.amap.api.maps.model.CameraPosition (map renderer not rebuilt).
package com.amap.api.maps.model;

/**
 * The SDK's CameraPosition also holds a bearing; this one has none.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;

	CameraPosition(LatLng target, float zoom, float tilt) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
	}

	public static final class Builder {
		private LatLng mTarget;
		private float mZoom;
		private float mTilt;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			mTilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom, mTilt);
		}
	}
}
