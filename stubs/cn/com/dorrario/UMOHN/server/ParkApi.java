// Part of the stand-in server: car parks (/parking/v1/list) and public toilets (/toilet/v1/list) around a point,
// from the seed records stubs/data/parks.json and toilets.json, with each record's distance from the point.
package cn.com.dorrario.UMOHN.server;

import com.amap.api.services.route.RouteSearch;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class ParkApi {

	static void register() {
		UMOServer.route("/parking/v1/list", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				final List<JSONObject> parks = near(r, UMOServer.records("parks"));
				JSONArray list = new JSONArray();
				for (JSONObject p : parks) {
					list.put(new JSONObject().put("id", p.getString("id")).put("type", p.getString("type"))
							.put("address", p.getString("address")).put("latitude", p.getDouble("latitude"))
							.put("longitude", p.getDouble("longitude")).put("distance", p.getDouble("distance"))
							.put("surplusBerchCount", p.getInt("surplusBerchCount"))
							.put("parkName", p.getString("parkName")).put("remaining", p.getInt("remaining")));
				}
				List<JSONObject> nearest = new ArrayList<JSONObject>(parks);
				Collections.sort(nearest, by("distance"));
				List<JSONObject> cheapest = new ArrayList<JSONObject>(parks);
				Collections.sort(cheapest, by("price"));
				return new JSONObject().put("count", parks.size()).put("list", list)
						.put("nearestPKG", ids(nearest)).put("cheapestPKG", ids(cheapest));
			}
		});
		UMOServer.route("/toilet/v1/list", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				List<JSONObject> toilets = near(r, UMOServer.records("toilets"));
				JSONArray list = new JSONArray();
				for (JSONObject t : toilets) {
					list.put(new JSONObject().put("id", t.getString("id")).put("title", t.getString("title"))
							.put("address", t.getString("address")).put("latitude", t.getDouble("latitude"))
							.put("longitude", t.getDouble("longitude")).put("distance", t.getDouble("distance"))
							.put("toiletType", t.getInt("toiletType")));
				}
				return new JSONObject().put("count", toilets.size()).put("list", list);
			}
		});
	}

	/**
	 * The records within the radius of the search point, in their order, each copied with its distance
	 * (metres) from that point. The user's own position is checked but not used. Also BusApi's.
	 */
	static List<JSONObject> near(UMOServer.Request r, JSONArray records) throws Exception {
		number(r, "userLatitude", "20301", 90);
		number(r, "userLongitude", "20301", 180);
		double lat = number(r, "latitude", "20302", 90);
		double lng = number(r, "longitude", "20302", 180);
		double radius = number(r, "radius", "20303", Double.MAX_VALUE);
		if (radius <= 0) {
			throw new UMOServer.Failure(400, "20303", "radius is illegal");
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject o = new JSONObject(records.getJSONObject(i).toString());
			double d = RouteSearch.distance(lat, lng, o.getDouble("latitude"), o.getDouble("longitude"));
			if (d <= radius) {
				result.add(o.put("distance", Math.round(d * 10) / 10.0));
			}
		}
		return result;
	}

	/** A number parameter within [-limit, limit], or an error reply with the given code. */
	static double number(UMOServer.Request r, String param, String code, double limit) throws Exception {
		try {
			double v = Double.parseDouble(r.param(param));
			if (!Double.isNaN(v) && Math.abs(v) <= limit) {
				return v;
			}
		} catch (Exception e) {
		}
		throw new UMOServer.Failure(400, code, param + " is illegal");
	}

	static Comparator<JSONObject> by(final String field) {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Double.compare(a.optDouble(field), b.optDouble(field));
				return c != 0 ? c : Double.compare(a.optDouble("distance"), b.optDouble("distance"));
			}
		};
	}

	static JSONArray ids(List<JSONObject> records) throws Exception {
		JSONArray ids = new JSONArray();
		for (JSONObject o : records) {
			ids.put(o.getString("id"));
		}
		return ids;
	}
}
