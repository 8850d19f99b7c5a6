// Stand-in for the AMap SDK's com.amap.api.services.route.RouteSearch (search services not rebuilt): a route is the straight path from start to end.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
	private static final double EARTH_RADIUS = 6371000;// 米

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private LatLonPoint mFrom;
		private LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}

		public LatLonPoint getFrom() {
			return mFrom;
		}

		public LatLonPoint getTo() {
			return mTo;
		}

		/** No destination POI is ever given. */
		public String getDestinationPoiID() {
			return null;
		}
	}

	public static class DriveRouteQuery {
		private FromAndTo mFromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			// Mode, pass-by points, avoid areas and avoid road are ignored here, unlike the AMap
			// SDK, which puts them in its request.
			mFromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		private FromAndTo mFromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			mFromAndTo = fromAndTo;
		}
	}

	private OnRouteSearchListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	/**
	 * Unlike the AMap SDK, which asks its route service, this and calculateWalkRouteAsyn always
	 * report one path with one straight step from start to end, posted to the main thread with
	 * code 0.
	 */
	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LatLonPoint from = query.mFromAndTo.getFrom();
				LatLonPoint to = query.mFromAndTo.getTo();
				float distance = distance(from, to);
				List<DriveStep> steps = new ArrayList<DriveStep>();
				steps.add(new DriveStep(line(from, to), "", "直行到达终点", distance));
				List<DrivePath> paths = new ArrayList<DrivePath>();
				paths.add(new DrivePath(distance, steps));
				if (mListener != null) {
					mListener.onDriveRouteSearched(new DriveRouteResult(from, to, paths), 0);
				}
			}
		});
	}

	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LatLonPoint from = query.mFromAndTo.getFrom();
				LatLonPoint to = query.mFromAndTo.getTo();
				float distance = distance(from, to);
				List<WalkStep> steps = new ArrayList<WalkStep>();
				steps.add(new WalkStep(line(from, to), "", "直行到达终点", distance));
				List<WalkPath> paths = new ArrayList<WalkPath>();
				paths.add(new WalkPath(distance, steps));
				if (mListener != null) {
					mListener.onWalkRouteSearched(new WalkRouteResult(from, to, paths), 0);
				}
			}
		});
	}

	private static List<LatLonPoint> line(LatLonPoint from, LatLonPoint to) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(from);
		points.add(to);
		return points;
	}

	/** Great-circle (haversine) length in metres. */
	private static float distance(LatLonPoint from, LatLonPoint to) {
		return (float) distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
	}

	/** Great-circle (haversine) distance in metres; the stand-in server measures its records with it too. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
