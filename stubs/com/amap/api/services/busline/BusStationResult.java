// Stand-in for the AMap SDK's com.amap.api.services.busline.BusStationResult (search services not rebuilt).
package com.amap.api.services.busline;

import java.util.List;

public class BusStationResult {
	private int mPageCount;
	private List<BusStationItem> mBusStations;

	BusStationResult(int pageCount, List<BusStationItem> busStations) {
		mPageCount = pageCount;
		mBusStations = busStations;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public List<BusStationItem> getBusStations() {
		return mBusStations;
	}
}
