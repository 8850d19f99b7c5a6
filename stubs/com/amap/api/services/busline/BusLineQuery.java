// Stand-in for the AMap SDK's com.amap.api.services.busline.BusLineQuery (search services not rebuilt).
package com.amap.api.services.busline;

public class BusLineQuery {

	public enum SearchType {
		BY_LINE_ID, BY_LINE_NAME
	}

	String mQueryString;
	private SearchType mCategory;
	String mCity;
	int mPageSize = 20;
	int mPageNumber = 0;

	/** city is the city's name or area code. */
	public BusLineQuery(String query, SearchType category, String city) {
		mQueryString = query;
		mCategory = category;
		mCity = city;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	/** Pages count from 0. */
	public void setPageNumber(int pageNumber) {
		mPageNumber = pageNumber;
	}

	public SearchType getCategory() {
		return mCategory;
	}
}
