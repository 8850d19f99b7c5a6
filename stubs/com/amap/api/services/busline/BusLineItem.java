// Stand-in for the AMap SDK's com.amap.api.services.busline.BusLineItem (search services not rebuilt): one bus line with its stations.
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BusLineItem implements Parcelable {
	/**
	 * This id has no getter here, unlike the SDK's class, which offers getBusLineId(); in this
	 * class it is only written to the parcel.
	 */
	String mBusLineId;
	private String mBusLineName;
	private Date mFirstBusTime;
	private Date mLastBusTime;
	private float mBasicPrice;
	private List<BusStationItem> mBusStations;

	BusLineItem(String busLineId, String busLineName, Date firstBusTime, Date lastBusTime, float basicPrice,
			List<BusStationItem> busStations) {
		mBusLineId = busLineId;
		mBusLineName = busLineName;
		mFirstBusTime = firstBusTime;
		mLastBusTime = lastBusTime;
		mBasicPrice = basicPrice;
		mBusStations = busStations;
	}

	public String getBusLineName() {
		return mBusLineName;
	}

	public void setBusLineName(String busLineName) {
		mBusLineName = busLineName;
	}

	/** The first station's name. */
	public String getOriginatingStation() {
		return mBusStations.isEmpty() ? null : mBusStations.get(0).getBusStationName();
	}

	public List<BusStationItem> getBusStations() {
		return mBusStations;
	}

	/** null when the service has no time for the line. */
	public Date getFirstBusTime() {
		return mFirstBusTime;
	}

	public Date getLastBusTime() {
		return mLastBusTime;
	}

	/** Yuan. */
	public float getBasicPrice() {
		return mBasicPrice;
	}

	/** As the SDK's: the name, then first and last bus times. */
	@Override
	public String toString() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return mBusLineName + " " + (mFirstBusTime == null ? "" : format.format(mFirstBusTime)) + "-"
				+ (mLastBusTime == null ? "" : format.format(mLastBusTime));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mBusLineId);
		out.writeString(mBusLineName);
		out.writeLong(mFirstBusTime == null ? -1 : mFirstBusTime.getTime());
		out.writeLong(mLastBusTime == null ? -1 : mLastBusTime.getTime());
		out.writeFloat(mBasicPrice);
		out.writeTypedList(mBusStations);
	}

	public static final Parcelable.Creator<BusLineItem> CREATOR = new Parcelable.Creator<BusLineItem>() {
		@Override
		public BusLineItem createFromParcel(Parcel in) {
			String id = in.readString();
			String name = in.readString();
			long first = in.readLong();
			long last = in.readLong();
			float price = in.readFloat();
			return new BusLineItem(id, name, first == -1 ? null : new Date(first), last == -1 ? null : new Date(last),
					price, in.createTypedArrayList(BusStationItem.CREATOR));
		}

		@Override
		public BusLineItem[] newArray(int size) {
			return new BusLineItem[size];
		}
	};
}
