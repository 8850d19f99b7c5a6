// Stand-in for the AMap SDK's com.amap.api.services.busline.BusLineResult (search services not rebuilt).
package com.amap.api.services.busline;

import java.util.List;

public class BusLineResult {
	private BusLineQuery mQuery;
	private int mPageCount;
	private List<BusLineItem> mBusLines;

	BusLineResult(BusLineQuery query, int pageCount, List<BusLineItem> busLines) {
		mQuery = query;
		mPageCount = pageCount;
		mBusLines = busLines;
	}

	/** The query object the search was made with. */
	public BusLineQuery getQuery() {
		return mQuery;
	}

	public int getPageCount() {
		return mPageCount;
	}

	/** The lines of the requested page. */
	public List<BusLineItem> getBusLines() {
		return mBusLines;
	}
}
