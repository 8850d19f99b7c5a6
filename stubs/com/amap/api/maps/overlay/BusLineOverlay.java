// Stand-in for the AMap SDK's com.amap.api.maps.overlay.BusLineOverlay (map renderer not rebuilt): the line and one marker per station.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.ArrayList;
import java.util.List;

public class BusLineOverlay extends MapOverlay {
	private BusLineItem mBusLine;

	public BusLineOverlay(Context context, AMap map, BusLineItem busLine) {
		super(map);
		mBusLine = busLine;
	}

	/** A line through the stations and a marker per station, titled with the station's name. */
	public void addToMap() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (BusStationItem station : mBusLine.getBusStations()) {
			LatLng position = toLatLng(station.getLatLonPoint());
			points.add(position);
			addMarker(position, station.getBusStationName(), mBusLine.getBusLineName());
		}
		addLine(points, ROUTE_COLOR);
	}

	/** The station's position on the line, or -1 for a marker that is not one of this line's stations. */
	public int getBusStationIndex(Marker marker) {
		return mMarkers.indexOf(marker);
	}

	public BusStationItem getBusStationItem(int index) {
		if (index < 0 || index >= mBusLine.getBusStations().size()) {
			return null;
		}
		return mBusLine.getBusStations().get(index);
	}
}
