// Stand-in for the AMap SDK's com.amap.api.services.busline.BusLineSearch (search services not rebuilt): searches stubs/data/buslines.json.
package com.amap.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {

	public interface OnBusLineSearchListener {
		void onBusLineSearched(BusLineResult result, int rCode);
	}

	private BusLineQuery mQuery;
	private OnBusLineSearchListener mListener;

	public BusLineSearch(Context context, BusLineQuery query) {
		mQuery = query;
	}

	public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
		mListener = listener;
	}

	/** The reply comes on the main thread: rCode 0 with the page of matching lines (none found: no lines). */
	public void searchBusLineAsyn() {
		// The SDK searches on a worker thread and posts only the reply; here the file is read and
		// searched on the main thread as well.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BusLineResult result = null;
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
					mListener.onBusLineSearched(result, rCode);
				}
			}
		});
	}

	/** By name: the lines of the query's city whose name contains the text; by id: the line with that id. */
	private BusLineResult search() throws IOException, JSONException {
		List<BusLineItem> found = new ArrayList<BusLineItem>();
		for (BusLineItem line : BusData.readLines(mQuery.mCity)) {
			if (mQuery.getCategory() == BusLineQuery.SearchType.BY_LINE_ID ? line.mBusLineId.equals(mQuery.mQueryString)
					: line.getBusLineName().contains(mQuery.mQueryString)) {
				found.add(line);
			}
		}
		int from = Math.min(mQuery.mPageNumber * mQuery.mPageSize, found.size());
		int to = Math.min(from + mQuery.mPageSize, found.size());
		int pageCount = (found.size() + mQuery.mPageSize - 1) / mQuery.mPageSize;
		return new BusLineResult(mQuery, pageCount, new ArrayList<BusLineItem>(found.subList(from, to)));
	}
}
