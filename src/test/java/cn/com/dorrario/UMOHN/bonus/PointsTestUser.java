package cn.com.dorrario.UMOHN.bonus;

import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.server.UMOServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user of its own on the server replacement, so tests do not share totals: its ledger holds the given
 * point changes (oldest first), and it is logged in as the login screen does.
 */
public class PointsTestUser {

	private static int sCount;

	public static String create(int... values) throws Exception {
		String name = "points" + (++sCount) + "_" + System.nanoTime();
		String hash = UMOUtil.encode("SHA1", "123456");
		UMOServer.users().put(name, new JSONObject().put("passwd", hash));
		for (int value : values) {
			addRow(name, value);
		}
		UMOTestServer.logIn(name, "123456");
		return name;
	}

	/** A ledger row as the server writes it; returns its id. */
	public static synchronized int addRow(String name, int value) throws Exception {
		JSONObject user = UMOServer.users().getJSONObject(name);
		user.put("points", user.optInt("points") + value);
		JSONArray rows = UMOServer.records("pointhistory");
		int id = 0;
		for (int i = 0; i < rows.length(); i++) {
			id = Math.max(id, rows.getJSONObject(i).getInt("rewardPointHistoryId"));
		}
		rows.put(new JSONObject().put("rewardPointHistoryId", id + 1).put("rewardPointTypeId", 1).put("value", value)
				.put("balance", user.getInt("points")).put("time", "2026-12-01 10:00:00").put("typeName", "拍拍上报" + (id + 1))
				.put("userName", name));
		return id + 1;
	}

	public static int points(String name) throws Exception {
		return UMOServer.users().getJSONObject(name).getInt("points");
	}
}
