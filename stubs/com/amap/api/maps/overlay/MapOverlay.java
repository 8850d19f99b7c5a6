// Stand-in for the AMap SDK's overlays (map renderer not rebuilt): the markers and line that one overlay puts on the stand-in map.
package com.amap.api.maps.overlay;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

abstract class MapOverlay {
	protected static final int ROUTE_COLOR = Color.argb(180, 54, 114, 227);

	protected AMap mAMap;
	protected List<Marker> mMarkers = new ArrayList<Marker>();
	private List<LatLng> mPoints = new ArrayList<LatLng>();
	private Polyline mPolyline;
	private LatLonPoint mStart;
	private LatLonPoint mEnd;
	/** A route overlay's points from start to end. */
	protected List<LatLonPoint> mRoute = new ArrayList<LatLonPoint>();

	MapOverlay(AMap map) {
		mAMap = map;
	}

	MapOverlay(AMap map, LatLonPoint start, LatLonPoint end) {
		mAMap = map;
		mStart = start;
		mEnd = end;
	}

	/** A route overlay's start and end markers and its line. */
	public void addToMap() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (LatLonPoint point : mRoute) {
			points.add(toLatLng(point));
		}
		addMarker(toLatLng(mStart), "起点", null);
		addMarker(toLatLng(mEnd), "终点", null);
		addLine(points, ROUTE_COLOR);
	}

	public void removeFromMap() {
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		mMarkers.clear();
		if (mPolyline != null) {
			mPolyline.remove();
			mPolyline = null;
		}
	}

	/** Fits the camera to the overlay's line. */
	public void zoomToSpan() {
		if (mPoints.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : mPoints) {
			builder.include(point);
		}
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
	}

	protected void addLine(List<LatLng> points, int color) {
		mPoints = points;
		mPolyline = mAMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(10));
	}

	protected Marker addMarker(LatLng position, String title, String snippet) {
		Marker marker = mAMap.addMarker(new MarkerOptions().position(position).title(title).snippet(snippet));
		mMarkers.add(marker);
		return marker;
	}

	protected static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
