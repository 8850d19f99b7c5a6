// Part of the stand-in server: convenience services (/amenity/v1/list), public-bike stations and bus stops
// (/bus/v1/list), the lines at a stop (/bus/v1/busline) and the stops along a line (/bus/v1/buslinedetial).
// Services and bike stations are seed records (amenities.json, busstops.json); bus stops and lines are read from
// buslines.json, the file the AMap bus search stand-in searches, so that both give the same lines and stops.
package cn.com.dorrario.UMOHN.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

class BusApi {

	/** The city (AMap area code) whose lines the app shows. */
	private static final String CITY = "0573";

	static void register() {
		UMOServer.route("/amenity/v1/list", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return near(r, UMOServer.records("amenities"));
			}
		});
		UMOServer.route("/bus/v1/list", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return near(r, stops());
			}
		});
		UMOServer.route("/bus/v1/busline", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String stopId = r.param("busstopid");
				JSONArray list = new JSONArray();
				for (JSONObject line : lines()) {
					JSONArray stations = line.getJSONArray("stations");
					for (int i = 0; i < stations.length(); i++) {
						if (stations.getJSONObject(i).getString("id").equals(stopId)) {
							double price = line.getDouble("price");
							list.put(new JSONObject().put("id", line.getString("id"))
									.put("busline", shortName(line.getString("name")))
									.put("fromstop", stations.getJSONObject(0).getString("name"))
									.put("tostop", stations.getJSONObject(stations.length() - 1).getString("name"))
									.put("firsttime", line.optString("first", "暂无"))
									.put("lasttime", line.optString("last", "暂无"))
									.put("value", price == Math.floor(price) ? String.valueOf((long) price) : String.valueOf(price)));
							break;
						}
					}
				}
				return new JSONObject().put("count", list.length()).put("list", list);
			}
		});
		UMOServer.route("/bus/v1/buslinedetial", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject line : lines()) {
					if (line.getString("id").equals(r.param("buslineid"))) {
						JSONArray stations = line.getJSONArray("stations");
						for (int i = 0; i < stations.length(); i++) {
							list.put(new JSONObject().put("id", stations.getJSONObject(i).getString("id"))
									.put("ORDERNUM", i + 1).put("busstopname", stations.getJSONObject(i).getString("name")));
						}
					}
				}
				return new JSONObject().put("count", list.length()).put("list", list);
			}
		});
	}

	/** The records within radius of (latitude, longitude), nearest first, each a copy with its distance in metres. */
	static JSONObject near(UMOServer.Request r, JSONArray records) throws Exception {
		List<JSONObject> found = ParkApi.near(r, records);
		Collections.sort(found, ParkApi.by("distance"));
		return new JSONObject().put("count", found.size()).put("list", new JSONArray(found));
	}

	/** The bike stations (type 3002) and the city's bus stations as stops (type 3001) with the lines that call there. */
	private static JSONArray stops() throws Exception {
		JSONArray stops = new JSONArray();
		JSONArray bikes = UMOServer.records("busstops");
		for (int i = 0; i < bikes.length(); i++) {
			stops.put(bikes.getJSONObject(i));
		}
		Map<String, JSONObject> busStops = new LinkedHashMap<String, JSONObject>();
		for (JSONObject line : lines()) {
			JSONArray stations = line.getJSONArray("stations");
			for (int i = 0; i < stations.length(); i++) {
				JSONObject station = stations.getJSONObject(i);
				JSONObject stop = busStops.get(station.getString("id"));
				String name = shortName(line.getString("name"));
				if (stop == null) {
					stop = new JSONObject().put("id", station.getString("id")).put("busstopname", station.getString("name"))
							.put("address", station.getString("name") + "公交站").put("latitude", station.getDouble("lat"))
							.put("longitude", station.getDouble("lng")).put("type", 3001).put("servicetime", "")
							.put("lines", name);
					busStops.put(station.getString("id"), stop);
				} else {
					stop.put("lines", stop.getString("lines") + "," + name);
				}
			}
		}
		for (JSONObject stop : busStops.values()) {
			stops.put(stop);
		}
		return stops;
	}

	/** The city's lines in buslines.json. */
	private static List<JSONObject> lines() throws Exception {
		JSONArray all = UMOServer.data("buslines").getJSONArray("lines");
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (CITY.equals(all.getJSONObject(i).getString("city"))) {
				lines.add(all.getJSONObject(i));
			}
		}
		return lines;
	}

	/** "海宁1路(火车站--汽车西站)" is "1路": the name without the city prefix and the ends in brackets. */
	static String shortName(String name) {
		int bracket = name.indexOf('(');
		if (bracket > 0) {
			name = name.substring(0, bracket);
		}
		return name.startsWith("海宁") ? name.substring(2) : name;
	}
}
