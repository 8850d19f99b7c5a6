// Part of the stand-in server: the points ledger (total, history, rank, rewards, rules, exchange) and the
// weekly quiz. Each user's total is users().<name>.points; every change also writes a row to
// records("pointhistory") with its userName.
package cn.com.dorrario.UMOHN.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class PointsApi {

	/** rewardPointTypeId of an exchange row (1-4 are the earning rules in rulepoints). */
	static final int EXCHANGE_TYPE = 5;
	static final int QUIZ_TYPE = 4;

	static void register() {
		seedTotals();
		UMOServer.route("/points/v1/total", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				r.requireUser("20119");
				return totals(r.user());
			}
		});
		UMOServer.route("/points/v1/history", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				r.requireUser("20119");
				return new JSONObject().put("list", new JSONArray(history(r.user(), r.intParam("fromHistoryId", -1),
						r.intParam("toHistoryId", -1), r.intParam("pageSize", 10))));
			}
		});
		UMOServer.route("/points/v1/rank", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				r.requireUser("20119");
				JSONArray ranks = new JSONArray();
				for (String name : ranking()) {
					if (ranks.length() == 200) {
						break;
					}
					ranks.put(new JSONObject().put("userName", name).put("score", points(name)).put("rank", rank(name)));
				}
				return new JSONObject().put("count", ranks.length()).put("ranks", ranks);
			}
		});
		UMOServer.route("/points/v1/rewards", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				r.requireUser("20119");
				return new JSONObject().put("list", rewards(r.intParam("scoreStart", 0), r.intParam("scoreEnd", 0),
						r.intParam("lastRewardId", 0), r.intParam("lastRewardScore", 0), r.intParam("pageSize", 0)));
			}
		});
		UMOServer.route("/points/v1/rules", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				return new JSONObject().put("list", UMOServer.records("pointrules"));
			}
		});
		UMOServer.route("/points/v1/exchange", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONObject user = r.requireUser("20119");
				if (user == null) {
					throw new UMOServer.Failure(400, "21101", "user does not exist");
				}
				JSONObject reward = find(UMOServer.records("rewards"), "id", r.param("productId"));
				if (reward == null) {
					throw new UMOServer.Failure(400, "21104", "illegal product");
				}
				int cost = reward.getInt("point");
				if (user.optInt("points") < cost) {
					throw new UMOServer.Failure(400, "21103", "not enough points");
				}
				add(r.user(), EXCHANGE_TYPE, -cost, "兑换" + reward.getString("name"));
				return totals(r.user()).put("msg", "SUCCESS");
			}
		});
		UMOServer.route("/quiz/v1/take", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				if (r.requireUser("20119") == null) {
					throw new UMOServer.Failure(400, "21001", "user does not exist");
				}
				JSONArray list = new JSONArray();
				for (JSONObject quiz : weekQuizzes()) {
					list.put(quiz(quiz, answered(r.user(), quiz.getInt("id"))));
				}
				return new JSONObject().put("count", list.length()).put("list", list);
			}
		});
		UMOServer.route("/quiz/v1/submit/", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				if (r.requireUser("20119") == null) {
					throw new UMOServer.Failure(400, "21001", "user does not exist");
				}
				String[] ids = r.path.substring("/quiz/v1/submit/".length()).split("/");
				JSONObject quiz = null;
				for (JSONObject q : weekQuizzes()) {
					if (ids.length == 2 && String.valueOf(q.getInt("id")).equals(ids[0])) {
						quiz = q;
					}
				}
				if (quiz == null || find(quiz.getJSONArray("options"), "optionId", ids[1]) == null) {
					throw new UMOServer.Failure(400, "21002", "illegal quiz id");
				}
				if (answered(r.user(), quiz.getInt("id"))) {
					return new JSONObject().put("message", "already answered");
				}
				UMOServer.records("quizanswers").put(new JSONObject().put("userName", r.user())
						.put("quizId", quiz.getInt("id")).put("week", monday()).put("optionId", Integer.parseInt(ids[1])));
				if (ids[1].equals(String.valueOf(quiz.getInt("answerId")))) {
					add(r.user(), QUIZ_TYPE, quizPoints(), "有奖竞答");
					return new JSONObject().put("message", "right");
				}
				return new JSONObject().put("message", "wrong");
			}
		});
	}

	/** A user without a total starts at the balance of the newest seeded history row. */
	private static void seedTotals() {
		JSONObject users = UMOServer.users();
		for (Iterator<?> it = users.keys(); it.hasNext();) {
			String name = (String) it.next();
			JSONObject user = users.optJSONObject(name);
			if (user != null && !user.has("points")) {
				List<JSONObject> rows = history(name, -1, -1, 1);
				try {
					user.put("points", rows.isEmpty() ? 0 : rows.get(0).getInt("balance"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** Adds value (negative to spend) to the user's total and writes a history row. */
	static synchronized void add(String name, int typeId, int value, String typeName) throws Exception {
		JSONObject user = UMOServer.users().getJSONObject(name);
		int balance = user.optInt("points") + value;
		user.put("points", balance);
		JSONArray rows = UMOServer.records("pointhistory");
		int id = 0;
		for (int i = 0; i < rows.length(); i++) {
			id = Math.max(id, rows.getJSONObject(i).getInt("rewardPointHistoryId"));
		}
		rows.put(new JSONObject().put("rewardPointHistoryId", id + 1).put("rewardPointTypeId", typeId)
				.put("value", value).put("balance", balance)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("typeName", typeName).put("userName", name));
	}

	/** Adds the points that rule typeId in rulepoints earns, if there is such a rule. */
	static void earn(String name, int typeId, String typeName) throws Exception {
		JSONObject rule = find(UMOServer.records("rulepoints"), "rewardPointTypeId", String.valueOf(typeId));
		if (rule != null) {
			add(name, typeId, rule.getInt("points"), typeName);
		}
	}

	/** Total, rank and the points spent on exchanges so far. */
	static JSONObject totals(String name) throws Exception {
		int exchanged = 0;
		for (JSONObject row : history(name, -1, -1, Integer.MAX_VALUE)) {
			if (row.getInt("rewardPointTypeId") == EXCHANGE_TYPE) {
				exchanged -= row.getInt("value");
			}
		}
		return new JSONObject().put("totalScore", points(name)).put("currentUserRank", rank(name))
				.put("userExchangeScore", exchanged);
	}

	static int points(String name) {
		JSONObject user = UMOServer.users().optJSONObject(name);
		return user == null ? 0 : user.optInt("points");
	}

	/** 1 + the number of users with more points, so equal totals share a rank. */
	static int rank(String name) {
		int rank = 1;
		for (String other : ranking()) {
			if (points(other) > points(name)) {
				rank++;
			}
		}
		return rank;
	}

	/** User names, most points first. */
	static List<String> ranking() {
		List<String> names = new ArrayList<String>();
		for (Iterator<?> it = UMOServer.users().keys(); it.hasNext();) {
			names.add((String) it.next());
		}
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return points(b) - points(a);
			}
		});
		return names;
	}

	/**
	 * The user's rows, newest first. toHistoryId asks for the page of rows older than it; fromHistoryId
	 * for rows newer than it, the page right after it, so that no row is skipped between pages.
	 */
	static List<JSONObject> history(String name, int from, int to, int pageSize) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = UMOServer.records("pointhistory");
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.optJSONObject(i);
			int id = row.optInt("rewardPointHistoryId");
			if (name.equals(row.optString("userName")) && (from < 0 || id > from) && (to < 0 || id < to)) {
				rows.add(row);
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("rewardPointHistoryId") - a.optInt("rewardPointHistoryId");
			}
		});
		int size = Math.min(pageSize, rows.size());
		return from >= 0 && to < 0 ? rows.subList(rows.size() - size, rows.size()) : rows.subList(0, size);
	}

	/**
	 * Rewards by point (most first), then id. scoreEnd > 0 keeps points in [scoreStart, scoreEnd];
	 * lastRewardId > 0 continues after that reward; pageSize > 0 limits the page. 0 means no limit.
	 */
	static JSONArray rewards(int scoreStart, int scoreEnd, final int lastId, final int lastScore, int pageSize)
			throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray all = UMOServer.records("rewards");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			int point = o.getInt("point");
			if ((scoreEnd <= 0 || (point >= scoreStart && point <= scoreEnd))
					&& (lastId <= 0 || point < lastScore || (point == lastScore && o.getInt("id") > lastId))) {
				items.add(o);
			}
		}
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int d = b.optInt("point") - a.optInt("point");
				return d != 0 ? d : a.optInt("id") - b.optInt("id");
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject o : items) {
			if (pageSize > 0 && list.length() == pageSize) {
				break;
			}
			JSONObject item = new JSONObject(o.toString());
			item.put("imgSrc", image(o.getString("imgSrc")));
			list.put(item);
		}
		return list;
	}

	/** This week's quizzes up to today (day 1 is Monday), in day order. */
	static List<JSONObject> weekQuizzes() throws Exception {
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = UMOServer.records("quizzes");
		for (int day = 1; day <= today; day++) {
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("day") == day) {
					list.add(all.getJSONObject(i));
				}
			}
		}
		return list;
	}

	/**
	 * A quiz as the app reads it: image paths made URLs of this server, the user's finished flag. A quiz
	 * without an answer picture goes without answerContent.
	 */
	static JSONObject quiz(JSONObject q, boolean finished) throws Exception {
		JSONArray options = new JSONArray();
		JSONArray seed = q.getJSONArray("options");
		for (int i = 0; i < seed.length(); i++) {
			options.put(new JSONObject().put("optionId", seed.getJSONObject(i).getInt("optionId"))
					.put("optionContent", image(seed.getJSONObject(i).getString("optionContent"))));
		}
		JSONObject quiz = new JSONObject().put("id", q.getInt("id")).put("questionBody", q.getString("questionBody"))
				.put("points", quizPoints()).put("finished", finished).put("options", options)
				.put("answer", new JSONObject().put("answerId", q.getInt("answerId"))
						.put("answerExposition", q.getString("answerExposition"))
						.put("answerContent", q.has("answerContent") ? image(q.getString("answerContent")) : null));
		if (q.has("questionImg")) {
			quiz.put("questionImg", image(q.getString("questionImg")));
		}
		return quiz;
	}

	/** Whether the user answered this quiz during the current week. */
	static boolean answered(String name, int quizId) {
		JSONArray answers = UMOServer.records("quizanswers");
		for (int i = 0; i < answers.length(); i++) {
			JSONObject a = answers.optJSONObject(i);
			if (name.equals(a.optString("userName")) && a.optInt("quizId") == quizId && monday().equals(a.optString("week"))) {
				return true;
			}
		}
		return false;
	}

	/** The date of this week's Monday, which names the week. */
	static String monday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The points a right answer earns: rule type 4 in rulepoints. */
	static int quizPoints() {
		JSONObject rule = find(UMOServer.records("rulepoints"), "rewardPointTypeId", String.valueOf(QUIZ_TYPE));
		return rule == null ? 0 : rule.optInt("points");
	}

	static JSONObject find(JSONArray list, String field, String value) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && value != null && value.equals(o.optString(field))) {
				return o;
			}
		}
		return null;
	}

	/** A seed image path ("/images/...") as a URL of this server; other values pass through. */
	static String image(String path) {
		return path.startsWith("/") ? UMOServer.url(path) : path;
	}
}
