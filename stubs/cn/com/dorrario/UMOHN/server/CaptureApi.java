// Part of the stand-in server: incident reports (dossiers). An upload is checked, numbered and stored with its
// files in records("dossiers") (with "userName" and "update_time" for the menu's unread count) and earns the
// capture rule's points; the lists, one dossier's history and the uploaded files are answered from what is stored.
package cn.com.dorrario.UMOHN.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

class CaptureApi {

	/** dossierStatus texts; statusCondition n (1-3) selects STATUS[n-1], 0 all. */
	static final String[] STATUS = { "待处理", "处理中", "已办结" };
	static final int CAPTURE_TYPE = 1;
	static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();

	static void register() {
		UMOServer.route("/capturetq/v1/dossier", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return upload(r);
			}
		});
		UMOServer.route("/capturetq/v1/dossiers", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return list(user(r), r);
			}
		});
		UMOServer.route("/capturetq/v1/dossier/", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return history(user(r), r.path.substring("/capturetq/v1/dossier/".length()));
			}
		});
		UMOServer.route("/capturetq/v1/files/", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				byte[] file = FILES.get(r.path);
				if (file == null) {
					throw new UMOServer.Failure(404, "404", "no such file " + r.path);
				}
				return file;
			}
		});
	}

	/** The logged-in user's name; 20605 when the token names nobody. */
	private static String user(UMOServer.Request r) throws Exception {
		if (r.requireUser("20605") == null) {
			throw new UMOServer.Failure(400, "20605", "user does not exist");
		}
		return r.user();
	}

	private static Object upload(UMOServer.Request r) throws Exception {
		JSONObject account = r.requireUser("20119");
		if (account == null) {
			throw new UMOServer.Failure(400, "20605", "user does not exist");
		}
		String name = r.user();
		if (!r.files.containsKey("image1")) {
			throw new UMOServer.Failure(400, "20607", "image is empty");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		for (int i = 1; r.files.containsKey("image" + i); i++) {
			String time = r.param("image" + i + "RecordTime");
			if (time == null || time.length() == 0) {
				throw new UMOServer.Failure(400, "20608", "image" + i + " has no time");
			}
			try {
				format.parse(time);
			} catch (ParseException e) {
				throw new UMOServer.Failure(400, "20604", "bad time " + time);
			}
		}
		String message = r.param("message");
		if (!r.files.containsKey("voice1") && (message == null || message.length() == 0)) {
			throw new UMOServer.Failure(400, "20609", "voice or message is empty");
		}
		String category = r.param("category");
		if (category == null || category.length() == 0) {
			throw new UMOServer.Failure(400, "20610", "category is empty");
		}
		int type;
		double longitude;
		double latitude;
		try {
			type = Integer.parseInt(category);
			longitude = Double.parseDouble(r.param("longitude"));
			latitude = Double.parseDouble(r.param("latitude"));
		} catch (RuntimeException e) {
			throw new UMOServer.Failure(400, "20601", "bad input " + e);
		}

		JSONArray dossiers = UMOServer.records("dossiers");
		long number = 10000;
		for (int i = 0; i < dossiers.length(); i++) {
			number = Math.max(number, Long.parseLong(dossiers.getJSONObject(i).getString("dossierNumber")));
		}
		String dossierNumber = String.valueOf(number + 1);
		String dir = "/capturetq/v1/files/" + dossierNumber + "/";
		JSONArray images = new JSONArray();
		JSONArray voices = new JSONArray();
		for (int i = 1; r.files.containsKey("image" + i); i++) {
			FILES.put(dir + "image" + i + ".jpg", r.files.get("image" + i));
			images.put(dir + "image" + i + ".jpg");
		}
		for (int i = 1; r.files.containsKey("voice" + i); i++) {
			FILES.put(dir + "voice" + i + ".3gp", r.files.get("voice" + i));
			voices.put(dir + "voice" + i + ".3gp");
		}
		String now = format.format(new Date());
		JSONArray history = new JSONArray();
		history.put(new JSONObject().put("details", message != null && message.length() > 0 ? message
				: "语音说明" + voices.length() + "段").put("operator", name).put("historyTime", now).put("imgURLs", images));
		history.put(new JSONObject().put("details", "案卷已受理，等待处理").put("operator", "城管指挥中心").put("historyTime", now));
		dossiers.put(new JSONObject().put("dossierNumber", dossierNumber).put("userName", name)
				.put("dossierType", type).put("dossierStatus", STATUS[0]).put("dossierUploadTime", now)
				.put("update_time", now).put("message", message == null ? "" : message).put("longitude", longitude)
				.put("latitude", latitude).put("images", images).put("voices", voices).put("history", history));

		PointsApi.earn(name, CAPTURE_TYPE, "拍拍上报");
		return new JSONObject().put("eventCode", dossierNumber);
	}

	/** The user's dossiers, newest first, filtered by type, status and start date, paged below a number. */
	private static Object list(String name, UMOServer.Request r) throws Exception {
		int type = r.intParam("typeCondition", -1);
		int status = r.intParam("statusCondition", 0);
		String start = r.param("startTimeCondition");
		if (start != null && start.length() == 8) {
			start = start.substring(0, 4) + "-" + start.substring(4, 6) + "-" + start.substring(6) + " 00:00:00";
		}
		String earliest = r.param("earliestDossierNumber");
		int pageSize = r.intParam("pageSize", 10);
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray dossiers = UMOServer.records("dossiers");
		for (int i = 0; i < dossiers.length(); i++) {
			JSONObject d = dossiers.getJSONObject(i);
			int t = d.getInt("dossierType");
			if (name.equals(d.optString("userName")) && (type == -1 || (type <= 4 ? t <= 4 : t == type))
					&& (status <= 0 || status > STATUS.length || STATUS[status - 1].equals(d.optString("dossierStatus")))
					&& (start == null || d.getString("dossierUploadTime").compareTo(start) >= 0)
					&& (earliest == null || Long.parseLong(d.getString("dossierNumber")) < Long.parseLong(earliest))) {
				found.add(d);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.valueOf(b.optString("dossierNumber")).compareTo(Long.valueOf(a.optString("dossierNumber")));
			}
		});
		JSONArray list = new JSONArray();
		for (int i = 0; i < found.size() && i < pageSize; i++) {
			JSONObject d = found.get(i);
			list.put(new JSONObject().put("dossierNumber", d.getString("dossierNumber"))
					.put("dossierStatus", d.getString("dossierStatus")).put("dossierType", d.getInt("dossierType"))
					.put("dossierUploadTime", d.getString("dossierUploadTime")));
		}
		return new JSONObject().put("count", list.length()).put("list", list);
	}

	/** One of the user's dossiers: its history entries, image paths made absolute. */
	private static Object history(String name, String number) throws Exception {
		JSONArray dossiers = UMOServer.records("dossiers");
		for (int i = 0; i < dossiers.length(); i++) {
			JSONObject d = dossiers.getJSONObject(i);
			if (number.equals(d.getString("dossierNumber")) && name.equals(d.optString("userName"))) {
				JSONArray list = new JSONArray();
				JSONArray history = d.getJSONArray("history");
				for (int j = 0; j < history.length(); j++) {
					JSONObject h = history.getJSONObject(j);
					JSONObject entry = new JSONObject().put("details", h.getString("details"))
							.put("operator", h.getString("operator")).put("historyTime", h.getString("historyTime"));
					JSONArray paths = h.optJSONArray("imgURLs");
					if (paths != null && paths.length() > 0) {
						JSONArray urls = new JSONArray();
						for (int k = 0; k < paths.length(); k++) {
							urls.put(UMOServer.url(paths.getString(k)));
						}
						entry.put("imgURLs", urls);
					}
					list.put(entry);
				}
				return new JSONObject().put("count", list.length()).put("list", list);
			}
		}
		throw new UMOServer.Failure(404, "20601", "no dossier " + number);
	}
}
