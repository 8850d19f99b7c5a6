// Part of the stand-in server: the message centre's announcements and messages, their detail, and the news list.
package cn.com.dorrario.UMOHN.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class MessageApi {

	/** Amenity announcement kinds (typeCode) by the flag that asks for them. */
	private static final String[] FLAGS = { "waterInfo", "gasInfo", "parkingInfo", "constructionInfo", "busInfo" };
	private static final int[] FLAG_CODES = { 1001, 1002, 1003, 1004, 1005 };

	static void register() {
		UMOServer.route("/announcement/v1/list", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				List<Integer> codes = new ArrayList<Integer>();
				for (int i = 0; i < FLAGS.length; i++) {
					String flag = r.param(FLAGS[i]);
					if (flag != null && !flag.equals("0") && !flag.equals("1")) {
						throw new UMOServer.Failure(400, "20201", "illegal announcement type");
					}
					if ("1".equals(flag)) {
						codes.add(FLAG_CODES[i]);
					}
				}
				return announcements(r, "bianminxiaoxi", codes, null);
			}
		});
		UMOServer.route("/announcement/v1/urgencymessage", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return announcements(r, "jinjigonggao", null, null);
			}
		});
		UMOServer.route("/announcement/v1/bonusmessage", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return announcements(r, "jifengonggao", null, null);
			}
		});
		UMOServer.route("/announcement/v1/mymessage", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				r.requireUser("20119");
				return announcements(r, "wodexiaoxi", null, r.user());
			}
		});
		UMOServer.route("/announcement/v1/messagedetial", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONArray list = UMOServer.records("announcements");
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					if (String.valueOf(o.getInt("id")).equals(r.param("announceid"))
							&& (!o.has("userName") || o.getString("userName").equals(r.user()))) {
						return new JSONObject().put("title", o.getString("title"))
								.put("createTime", o.getString("create_time"))
								.put("summary", o.getString("detail"))
								.put("description", "来源：" + o.getString("author"))
								.put("newsImage", o.has("news_image") ? UMOServer.url(o.getString("news_image")) : "noImage");
					}
				}
				throw new UMOServer.Failure(404, "20502", "no such announcement");
			}
		});
		UMOServer.route("/news/v1/list", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String since = since(r, "20501");
				JSONArray out = new JSONArray();
				for (JSONObject o : newestFirst(UMOServer.records("news"))) {
					if (since == null || o.getString("create_time").compareTo(since) > 0) {
						JSONObject item = new JSONObject().put("id", o.getInt("id")).put("title", o.getString("title"))
								.put("create_time", o.getString("create_time")).put("content", o.getString("content"));
						if (o.has("news_image")) {
							item.put("news_image", UMOServer.url(o.getString("news_image")));
						}
						out.put(item);
					}
				}
				return new JSONObject().put("count", out.length()).put("list", out);
			}
		});
	}

	/** Announcements of one type (and of the given kinds, or one user's), newest first, newer than lastRefreshTime. */
	static JSONObject announcements(UMOServer.Request r, String type, List<Integer> codes, String user) throws Exception {
		String since = since(r, "20202");
		JSONArray out = new JSONArray();
		for (JSONObject o : newestFirst(UMOServer.records("announcements"))) {
			if (type.equals(o.getString("type")) && (codes == null || codes.contains(o.getInt("typeCode")))
					&& (user == null || user.equals(o.optString("userName")))
					&& (since == null || o.getString("create_time").compareTo(since) > 0)) {
				JSONObject item = new JSONObject().put("id", o.getInt("id")).put("title", o.getString("title"))
						.put("author", o.getString("author")).put("detail", o.getString("detail"))
						.put("create_time", o.getString("create_time")).put("type", o.getInt("typeCode"));
				if (o.has("news_image")) {
					item.put("news_image", UMOServer.url(o.getString("news_image")));
				}
				out.put(item);
			}
		}
		return new JSONObject().put("count", out.length()).put("list", out);
	}

	/** The lastRefreshTime parameter ("yyyy-MM-dd HH:mm:ss"), or null; a malformed one fails with code. */
	static String since(UMOServer.Request r, String code) throws UMOServer.Failure {
		String since = r.param("lastRefreshTime");
		if (since == null || since.length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		try {
			return format.format(format.parse(since));
		} catch (ParseException e) {
			throw new UMOServer.Failure(400, code, "illegal lastRefreshTime");
		}
	}

	static List<JSONObject> newestFirst(JSONArray list) {
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			sorted.add(list.optJSONObject(i));
		}
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("create_time").compareTo(a.optString("create_time"));
			}
		});
		return sorted;
	}
}
