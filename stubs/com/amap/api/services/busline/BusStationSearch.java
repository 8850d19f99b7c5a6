// Stand-in for the AMap SDK's com.amap.api.services.busline.BusStationSearch (search services not rebuilt): searches stubs/data/buslines.json.
package com.amap.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusStationSearch {
	private static final int PAGE_SIZE = 20;// the SDK's default page, the first is returned

	public interface OnBusStationSearchListener {
		void onBusStationSearched(BusStationResult result, int rCode);
	}

	private BusStationQuery mQuery;
	private OnBusStationSearchListener mListener;

	public BusStationSearch(Context context, BusStationQuery query) {
		mQuery = query;
	}

	public void setOnBusStationSearchListener(OnBusStationSearchListener listener) {
		mListener = listener;
	}

	/** The reply comes on the main thread: rCode 0 with the matching stations (none found: no stations). */
	public void searchBusStationAsyn() {
		// As with line search, the SDK searches off the main thread and posts only the reply,
		// while here the file read and the search both run on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BusStationResult result = null;
				int rCode = 0;
				if (mQuery.mQueryString == null || mQuery.mQueryString.trim().length() == 0) {
					rCode = BusData.INVALID_PARAMETER;
				} else {
					try {
						result = search();
					} catch (IOException e) {
						rCode = BusData.NO_SERVICE;
					} catch (JSONException e) {
						rCode = BusData.NO_SERVICE;
					}
				}
				if (mListener != null) {
					mListener.onBusStationSearched(result, rCode);
				}
			}
		});
	}

	/** The city's stations whose name contains the text, each with the lines that stop there. */
	private BusStationResult search() throws IOException, JSONException {
		Map<String, BusStationItem> found = new LinkedHashMap<String, BusStationItem>();
		for (BusLineItem line : BusData.readLines(mQuery.mCity)) {
			for (BusStationItem stop : line.getBusStations()) {
				if (!stop.getBusStationName().contains(mQuery.mQueryString)) {
					continue;
				}
				BusStationItem station = found.get(stop.mBusStationId);
				if (station == null) {
					station = new BusStationItem(stop.mBusStationId, stop.getBusStationName(), stop.getLatLonPoint(),
							new ArrayList<BusLineItem>());
					found.put(stop.mBusStationId, station);
				}
				if (!station.getBusLineItems().contains(line)) {
					station.getBusLineItems().add(line);
				}
			}
		}
		List<BusStationItem> stations = new ArrayList<BusStationItem>(found.values());
		int pageCount = (stations.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		return new BusStationResult(pageCount, new ArrayList<BusStationItem>(stations.subList(0,
				Math.min(PAGE_SIZE, stations.size()))));
	}
}
