// Part of the stand-in server: the regulations library (list since a time, search, detail), the phone book and the
// administrative approval items, over stubs/data/regulations.json, phones.json and approvals.json.
package cn.com.dorrario.UMOHN.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class InfoApi {

	static final int SEARCH_PAGE_SIZE = 15;

	static void register() {
		UMOServer.route("/news/v1/policyCodelist", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject o : since("regulations", r.param("lastRefreshTime"))) {
					list.put(new JSONObject().put("id", o.getInt("id")).put("title", o.getString("title"))
							.put("create_time", o.getString("create_time")));
				}
				return new JSONObject().put("count", list.length()).put("list", list);
			}
		});
		UMOServer.route("/news/v1/searchList", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String keyWord = r.param("keyWord");
				if (keyWord == null || keyWord.trim().length() == 0) {
					throw new UMOServer.Failure(400, "20502", "keyWord is empty");
				}
				String field = r.intParam("buttonId", 1) == 2 ? "content" : "title";
				int typeId = r.intParam("typeId", -1);
				int page = Math.max(1, r.intParam("offset", 1));
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject o : since("regulations", null)) {
					if (o.optString(field).contains(keyWord) && (typeId == -1 || o.optInt("typeId") == typeId)) {
						found.add(o);
					}
				}
				JSONArray list = new JSONArray();
				for (int i = (page - 1) * SEARCH_PAGE_SIZE; i < found.size() && i < page * SEARCH_PAGE_SIZE; i++) {
					JSONObject o = found.get(i);
					list.put(new JSONObject().put("id", o.getInt("id")).put("title", o.getString("title"))
							.put("content", o.optString("content")));
				}
				return new JSONObject().put("total", found.size()).put("list", list);
			}
		});
		UMOServer.route("/news/v1/detail", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				int id = r.intParam("id", -1);
				for (JSONObject o : since("regulations", null)) {
					if (o.getInt("id") == id) {
						return new JSONObject().put("list", new JSONArray().put(o));
					}
				}
				throw new UMOServer.Failure(404, "20503", "no regulation " + id);
			}
		});
		UMOServer.route("/news/v1/voiceBookList", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject o : since("phones", r.param("lastRefreshTime"))) {
					JSONObject p = new JSONObject(o.toString());
					if (p.has("voice_image")) {
						p.put("voice_image", UMOServer.url(p.getString("voice_image")));
					}
					list.put(p);
				}
				return new JSONObject().put("count", list.length()).put("list", list);
			}
		});
		UMOServer.route("/news/v1/xzspList", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject o : since("approvals", r.param("lastRefreshTime"))) {
					JSONObject a = new JSONObject(o.toString());
					if (a.has("xzsp_image")) {
						a.put("xzsp_image", UMOServer.url(a.getString("xzsp_image")));
					}
					list.put(a);
				}
				return new JSONObject().put("refresh_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.put("list", list);
			}
		});
	}

	/**
	 * Records of a seed list created after since (all when since is null), newest first. A since that is not
	 * "yyyy-MM-dd HH:mm:ss" is refused with 20501.
	 */
	static List<JSONObject> since(String name, String since) throws Exception {
		if (since != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setLenient(false);
			try {
				format.parse(since);
			} catch (Exception e) {
				throw new UMOServer.Failure(400, "20501", "illegal lastRefreshTime");
			}
		}
		JSONArray records = UMOServer.records(name);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject o = records.getJSONObject(i);
			if (since == null || o.getString("create_time").compareTo(since) > 0) {
				result.add(o);
			}
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("create_time").compareTo(a.optString("create_time"));
			}
		});
		return result;
	}
}
