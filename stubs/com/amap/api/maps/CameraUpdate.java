// Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdate (map renderer not rebuilt): a camera move to a position or onto bounds.
package com.amap.api.maps;

import android.util.DisplayMetrics;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	private static final float MAX_ZOOM = 20;
	private static final float MIN_ZOOM = 3;

	private CameraPosition mPosition;
	private LatLngBounds mBounds;
	private int mPadding;

	CameraUpdate(CameraPosition position) {
		mPosition = position;
	}

	CameraUpdate(LatLngBounds bounds, int padding) {
		mBounds = bounds;
		mPadding = padding;
	}

	/** The camera after this move; bounds are centred at the largest zoom that shows them on the screen. */
	CameraPosition apply(CameraPosition current, DisplayMetrics screen) {
		if (mPosition != null) {
			return mPosition;
		}
		LatLng sw = mBounds.southwest;
		LatLng ne = mBounds.northeast;
		double width = Math.max(screen.widthPixels - 2 * mPadding, 1);
		double height = Math.max(screen.heightPixels - 2 * mPadding, 1);
		double lonSpan = ne.longitude - sw.longitude;
		double ySpan = mercatorY(ne.latitude) - mercatorY(sw.latitude);
		double zoom = MAX_ZOOM;
		if (lonSpan > 0) {
			zoom = Math.min(zoom, Math.log(width * 360 / (256 * lonSpan)) / Math.log(2));
		}
		if (ySpan > 0) {
			zoom = Math.min(zoom, Math.log(height * 2 * Math.PI / (256 * ySpan)) / Math.log(2));
		}
		LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		return new CameraPosition.Builder().target(center).zoom((float) Math.max(zoom, MIN_ZOOM)).tilt(current.tilt)
				.build();
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
