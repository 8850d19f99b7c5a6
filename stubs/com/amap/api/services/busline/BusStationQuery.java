// Stand-in for the AMap SDK's com.amap.api.services.busline.BusStationQuery (search services not rebuilt).
package com.amap.api.services.busline;

public class BusStationQuery {
	String mQueryString;
	String mCity;

	/** city is the city's name or area code. */
	public BusStationQuery(String query, String city) {
		mQueryString = query;
		mCity = city;
	}
}
