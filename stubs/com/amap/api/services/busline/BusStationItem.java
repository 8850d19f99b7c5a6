// Stand-in for the AMap SDK's com.amap.api.services.busline.BusStationItem (search services not rebuilt): one station and the lines through it.
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusStationItem implements Parcelable {
	/**
	 * The station id has no getter here, unlike the SDK's getBusStationId(); in this class it is
	 * only written to the parcel.
	 */
	String mBusStationId;
	private String mBusStationName;
	private LatLonPoint mLatLonPoint;
	private List<BusLineItem> mBusLineItems;

	BusStationItem(String busStationId, String busStationName, LatLonPoint latLonPoint, List<BusLineItem> busLineItems) {
		mBusStationId = busStationId;
		mBusStationName = busStationName;
		mLatLonPoint = latLonPoint;
		mBusLineItems = busLineItems;
	}

	public String getBusStationName() {
		return mBusStationName;
	}

	public LatLonPoint getLatLonPoint() {
		return mLatLonPoint;
	}

	/** Filled in station search results; empty for the stations of a line. */
	public List<BusLineItem> getBusLineItems() {
		return mBusLineItems;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mBusStationId);
		out.writeString(mBusStationName);
		out.writeDouble(mLatLonPoint.getLatitude());
		out.writeDouble(mLatLonPoint.getLongitude());
		out.writeTypedList(mBusLineItems);
	}

	public static final Parcelable.Creator<BusStationItem> CREATOR = new Parcelable.Creator<BusStationItem>() {
		@Override
		public BusStationItem createFromParcel(Parcel in) {
			String id = in.readString();
			String name = in.readString();
			LatLonPoint point = new LatLonPoint(in.readDouble(), in.readDouble());
			return new BusStationItem(id, name, point, in.createTypedArrayList(BusLineItem.CREATOR));
		}

		@Override
		public BusStationItem[] newArray(int size) {
			return new BusStationItem[size];
		}
	};
}
