// Part of the stand-in server: parking arrears by plate (/parking/v1/arrearage), the recyclers with their streets
// and evaluations (/amenity/v1/recycle*, postEvaluation), and the page of the city enforcement site that
// IllegalParkingListActivity posts to (http://www.hncgzf.gov.cn/96310/User_wftcnetcx.asp; the JVM proxy
// setting brings that request here). Seed records: stubs/data/arrears.json, illegal.json,
// recyclers.json ("streets", "list" = recyclers, "evaluations").
package cn.com.dorrario.UMOHN.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class VehicleApi {

	static void register() {
		UMOServer.route("/parking/v1/arrearage", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String cph = r.param("cph") == null ? "" : r.param("cph").trim().toUpperCase();
				if (cph.length() == 0) {
					throw new UMOServer.Failure(400, "20705", "cph is empty");
				}
				JSONArray list = new JSONArray();
				JSONArray all = UMOServer.records("arrears");
				for (int i = 0; i < all.length(); i++) {
					JSONObject o = all.getJSONObject(i);
					if (cph.equals(o.getString("cph"))) {
						// a stay not yet ended goes without endTime
						list.put(new JSONObject().put("area", o.getString("area")).put("fee", o.getString("fee"))
								.put("startTime", o.getString("startTime")).put("endTime", o.opt("endTime")));
					}
				}
				if (list.length() == 0) {
					throw new UMOServer.Failure(404, "20708", "no arrears for " + cph);
				}
				return new JSONObject().put("count", list.length()).put("list", list);
			}
		});
		UMOServer.route("/96310/User_wftcnetcx.asp", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return illegalPage(plate(r));
			}
		});
		UMOServer.route("/amenity/v1/recycleStreetList", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONArray streets = streets();
				JSONArray list = new JSONArray();
				for (int i = 0; i < streets.length(); i++) {
					list.put(new JSONObject().put("streetName", streets.getJSONObject(i).getString("streetName")));
				}
				return new JSONObject().put("list", list);
			}
		});
		UMOServer.route("/amenity/v1/recycleUserList", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return recyclers(r);
			}
		});
		UMOServer.route("/amenity/v1/recycleEvaluationList", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				int userId = r.intParam("recycleUserId", 0);
				int before = r.intParam("evaluationId", Integer.MAX_VALUE);
				int pageSize = r.intParam("pageSize", 10);
				List<JSONObject> found = evaluations(userId);
				JSONArray list = new JSONArray();
				for (JSONObject e : found) {
					if (e.getInt("id") < before && list.length() < pageSize) {
						list.put(e);
					}
				}
				return new JSONObject().put("sumCount", found.size()).put("list", list);
			}
		});
		UMOServer.route("/amenity/v1/postEvaluation", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String name = r.user();
				if (name == null) {
					throw new UMOServer.Failure(401, "10004", "not logged in");
				}
				if (!UMOServer.users().has(name)) {
					throw new UMOServer.Failure(404, "20307", "no user " + name);
				}
				int price = score(r, "priceInfo", "20308");
				int service = score(r, "service", "20309");
				int response = score(r, "response", "20310");
				int userId = r.intParam("recycleUserId", 0);
				if (recycler(userId) == null) {
					throw new UMOServer.Failure(404, "20311", "no recycler " + userId);
				}
				JSONArray all = data().getJSONArray("evaluations");
				int id = 0;
				for (int i = 0; i < all.length(); i++) {
					id = Math.max(id, all.getJSONObject(i).getInt("id"));
				}
				JSONObject e = new JSONObject().put("id", id + 1).put("recycleUserId", userId).put("userName", name)
						.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.put("is_anonymity", "1".equals(r.param("isAnonymity")) ? 1 : 0).put("price_info", price)
						.put("service", service).put("response", response);
				String content = r.param("content");
				if (content != null && content.trim().length() > 0) {
					e.put("text", content.trim());
				}
				all.put(e);
				return new JSONObject().put("msg", "SUCCESS").put("id", id + 1);
			}
		});
	}

	/** The plate of the enforcement form: the body "cp=<plate>" as sendPost writes it, GB2312 and not encoded. */
	static String plate(UMOServer.Request r) throws Exception {
		String body = r.body == null ? "" : new String(r.body, "GB2312");
		for (String pair : body.split("&")) {
			if (pair.startsWith("cp=")) {
				return pair.substring(3).trim().toUpperCase();
			}
		}
		return "";
	}

	/**
	 * The site's answer: with records, the query form and the result table (the 4th of 5 tables, rows
	 * tr.tdbg of 9 cells: 序号, 编号, 车牌, 违法时间, 违法行为, 地点, 罚款, 扣分, 状态); without, a page with no form.
	 */
	static String illegalPage(String cp) throws Exception {
		StringBuilder rows = new StringBuilder();
		JSONArray all = UMOServer.records("illegal");
		int n = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (cp.length() > 0 && cp.equals(o.getString("cp"))) {
				n++;
				rows.append("<tr class=\"tdbg\"><td>").append(n).append("</td><td>").append(o.getString("bh"))
						.append("</td><td>").append(o.getString("cp")).append("</td><td>").append(o.getString("wf_time"))
						.append("</td><td>").append(o.getString("wf_act")).append("</td><td>").append(o.getString("wf_add"))
						.append("</td><td>").append(o.getString("wf_money")).append("</td><td>0</td><td>")
						.append(o.getString("cl_status")).append("</td></tr>\n");
			}
		}
		StringBuilder html = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\">"
				+ "<title>违法停车查询</title></head><body>\n<table><tr><td>长沙市城市管理和行政执法局</td></tr></table>\n"
				+ "<table><tr><td>首页 | 违法停车查询</td></tr></table>\n");
		if (n == 0) {
			html.append("<p>车牌 ").append(cp).append(" 没有违法停车记录。</p>\n");
		} else {
			html.append("<form name=\"form1\" method=\"post\" action=\"User_wftcnetcx.asp\"><table><tr><td>车牌号：")
					.append("<input name=\"cp\" value=\"").append(cp).append("\"><input type=\"submit\" value=\"查询\">")
					.append("</td></tr></table></form>\n<table><tr class=\"title\"><td>序号</td><td>编号</td><td>车牌号</td>")
					.append("<td>违法时间</td><td>违法行为</td><td>违法地点</td><td>罚款金额</td><td>扣分</td><td>处理状态</td></tr>\n")
					.append(rows).append("</table>\n");
		}
		html.append("<table><tr><td>咨询电话：96310</td></tr></table>\n</body></html>");
		return html.toString();
	}

	static JSONObject data() {
		return UMOServer.data("recyclers");
	}

	static JSONArray streets() throws Exception {
		return data().getJSONArray("streets");
	}

	static JSONObject recycler(int id) throws Exception {
		JSONArray all = UMOServer.records("recyclers");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("recycleUserId") == id) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** A recycler's evaluations, newest (highest id) first, with the poster's userId. */
	static List<JSONObject> evaluations(int recycleUserId) throws Exception {
		List<String> names = new ArrayList<String>();
		JSONArray userNames = UMOServer.users().names();
		for (int i = 0; userNames != null && i < userNames.length(); i++) {
			names.add(userNames.getString(i));
		}
		Collections.sort(names);
		JSONArray all = data().getJSONArray("evaluations");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (e.getInt("recycleUserId") == recycleUserId) {
				found.add(new JSONObject(e.toString()).put("userId", names.indexOf(e.getString("userName")) + 1));
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("id") - a.optInt("id");
			}
		});
		return found;
	}

	/** Recyclers of the picked street, sorted as asked, one page from offset; scores are their evaluations' means. */
	static JSONObject recyclers(UMOServer.Request r) throws Exception {
		JSONArray streets = streets();
		// The app lists "全部" and then the streets in reverse order, and sends the picked position.
		int district = r.intParam("districtCondition", 0);
		int streetId = district > 0 && district <= streets.length() ? streets.getJSONObject(streets.length() - district)
				.getInt("streetId") : -1;
		final int order = r.intParam("orderCondition", 0);
		int offset = r.intParam("offset", 0);
		int pageSize = r.intParam("pageSize", 10);
		JSONArray all = UMOServer.records("recyclers");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (streetId == -1 || o.getInt("street_id") == streetId) {
				found.add(scored(o));
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				String[] keys = { "sumScore", "priceInfoScore", "serviceScore", "responseScore" };
				String key = keys[order >= 0 && order < keys.length ? order : 0];
				if (order == 0 && a.optInt("is_top") != b.optInt("is_top")) {
					return b.optInt("is_top") - a.optInt("is_top");
				}
				int c = Double.compare(b.optDouble(key), a.optDouble(key));
				return c != 0 ? c : a.optInt("recycleUserId") - b.optInt("recycleUserId");
			}
		});
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + pageSize; i++) {
			list.put(found.get(i));
		}
		return new JSONObject().put("list", list);
	}

	static JSONObject scored(JSONObject o) throws Exception {
		List<JSONObject> es = evaluations(o.getInt("recycleUserId"));
		double price = 0;
		double service = 0;
		double response = 0;
		for (JSONObject e : es) {
			price += e.getInt("price_info");
			service += e.getInt("service");
			response += e.getInt("response");
		}
		int n = Math.max(1, es.size());
		return new JSONObject(o.toString()).put("priceInfoScore", price / n).put("serviceScore", service / n)
				.put("responseScore", response / n).put("sumScore", (price + service + response) / (3 * n));
	}

	/** A whole-star rating 1..5 of the posted form, or the code the app reads for a missing one. */
	static int score(UMOServer.Request r, String name, String code) throws Exception {
		int v = r.intParam(name, 0);
		if (v < 1 || v > 5) {
			throw new UMOServer.Failure(400, code, name + " is empty");
		}
		return v;
	}
}
