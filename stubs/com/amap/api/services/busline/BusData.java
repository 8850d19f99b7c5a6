// Stand-in for the AMap SDK's bus search service (search services not rebuilt): reads the lines of stubs/data/buslines.json.
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class BusData {
	/** The SDK's codes for a query without text and for a service it cannot reach. */
	static final int INVALID_PARAMETER = 24;
	static final int NO_SERVICE = 27;

	// Relative to the project root, where the app and its tests run.
	private static final File FILE = new File("stubs/data/buslines.json");

	private BusData() {
	}

	/** The city's lines (city is the area code, e.g. "0573"), each a new item with its stations. */
	static List<BusLineItem> readLines(String city) throws IOException, JSONException {
		JSONArray lines = new JSONObject(read()).getJSONArray("lines");
		List<BusLineItem> items = new ArrayList<BusLineItem>();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			if (!line.getString("city").equals(city)) {
				continue;
			}
			JSONArray stations = line.getJSONArray("stations");
			List<BusStationItem> stationItems = new ArrayList<BusStationItem>();
			for (int j = 0; j < stations.length(); j++) {
				JSONObject station = stations.getJSONObject(j);
				stationItems.add(new BusStationItem(station.getString("id"), station.getString("name"), new LatLonPoint(
						station.getDouble("lat"), station.getDouble("lng")), new ArrayList<BusLineItem>()));
			}
			items.add(new BusLineItem(line.getString("id"), line.getString("name"), time(line, "first"), time(line,
					"last"), (float) line.getDouble("price"), stationItems));
		}
		return items;
	}

	/** "HH:mm", or null when the line has no such time. */
	private static Date time(JSONObject line, String key) throws JSONException {
		if (!line.has(key)) {
			return null;
		}
		try {
			return new SimpleDateFormat("HH:mm").parse(line.getString(key));
		} catch (ParseException e) {
			throw new JSONException(key + ": " + e.getMessage());
		}
	}

	private static String read() throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(FILE), "UTF-8");
		try {
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				text.append(buffer, 0, count);
			}
			return text.toString();
		} finally {
			reader.close();
		}
	}
}
