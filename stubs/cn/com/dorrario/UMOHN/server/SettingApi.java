// Part of the stand-in server: version, login, rule points and the menu's unread counts;
// the account (register, user check, forgotten password, profile, telephone, password, feedback, logout)
// working on the users the server stores, and the app download.
package cn.com.dorrario.UMOHN.server;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

class SettingApi {

	/** rewardPointTypeId of the register rule in rulepoints. */
	static final int REGISTER_TYPE = 2;

	static void register() {
		UMOServer.route("/setting/v1/version", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONObject version = UMOServer.data("version");
				return new JSONObject().put("android_version", version.getString("android_version"))
						.put("android_url", UMOServer.url(version.getString("android_path")));
			}
		});
		UMOServer.route("/setting/v1/login", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String name = r.param("userName");
				JSONObject user = name == null ? null : UMOServer.users().optJSONObject(name);
				if (user == null) {
					throw new UMOServer.Failure(400, "20107", "user name is illegal");
				}
				if (!user.getString("passwd").equals(r.param("passwd"))) {
					throw new UMOServer.Failure(400, "20108", "password is illegal");
				}
				return login(name);
			}
		});
		UMOServer.route("/points/v1/rulepoints", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONArray list = UMOServer.records("rulepoints");
				return new JSONObject().put("count", list.length()).put("list", list);
			}
		});
		UMOServer.route("/setting/v1/homeWarning", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String since = r.param("lastRefreshTime");
				String user = r.param("userName");
				JSONObject announceList = new JSONObject();
				int announce = 0;
				for (String type : new String[] { "bianminxiaoxi", "jinjigonggao", "jifengonggao", "wodexiaoxi" }) {
					int count = "wodexiaoxi".equals(type) && user == null ? 0 : countSince("announcements",
							"create_time", since, "type", type, "wodexiaoxi".equals(type) ? user : null);
					announceList.put(type, count);
					announce += count;
				}
				return new JSONObject().put("paipai", user == null ? 0 : countSince("dossiers", "update_time", since, null, null, user))
						.put("news", countSince("news", "create_time", since, null, null, null))
						.put("announce", announce).put("announceList", announceList);
			}
		});
		registerAccount();
	}

	/** The account endpoints. Error codes are the ones the account screens read. */
	static void registerAccount() {
		UMOServer.route("/setting/v1/checkuser", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String name = r.param("userName");
				return new JSONObject().put("exist", name != null && UMOServer.users().has(name));
			}
		});
		UMOServer.route("/setting/v1/register", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String name = r.param("userName");
				String passwd = r.param("passwd");
				String phone = r.param("phoneNum");
				if (name == null || !name.matches("^[a-zA-Z_0-9]{3,32}$")) {
					throw new UMOServer.Failure(400, "20107", "user name is illegal");
				}
				if (UMOServer.users().has(name)) {
					throw new UMOServer.Failure(400, "20110", "user is exist");
				}
				if (passwd == null || passwd.length() == 0) {
					throw new UMOServer.Failure(400, "20108", "password is illegal");
				}
				checkPhone(phone, null);
				UMOServer.users().put(name, new JSONObject().put("passwd", passwd).put("realName", "")
						.put("idCard", "").put("address", "").put("phoneNum", phone));
				PointsApi.earn(name, REGISTER_TYPE, "注册");
				return login(name);
			}
		});
		UMOServer.route("/setting/v1/forgotpasswd", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				String phone = r.param("phoneNum");
				String name = phone == null ? null : phoneOwner(phone);
				if (name == null) {
					throw new UMOServer.Failure(400, "20116", "telephone is not register");
				}
				// a new password, sent by text message (kept in the "sms" records)
				String password = String.valueOf(100000 + new Random().nextInt(900000));
				UMOServer.users().getJSONObject(name).put("passwd", sha1(password));
				UMOServer.records("sms").put(new JSONObject().put("phoneNum", phone)
						.put("content", "您的用户名为" + name + "，新密码为" + password).put("create_time", now()));
				return new JSONObject().put("msg", "SUCCESS");
			}
		});
		UMOServer.route("/setting/v1/getuserinfo", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONObject user = r.requireUser("20119");
				JSONObject info = new JSONObject();
				for (String field : new String[] { "realName", "idCard", "address", "phoneNum" }) {
					info.put(field, user.optString(field));
				}
				return info;
			}
		});
		UMOServer.route("/setting/v1/linkuserinfo", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONObject user = r.requireUser("20119");
				String[] fields = { "realName", "address" };
				String[] codes = { "20102", "20104" };
				for (int i = 0; i < fields.length; i++) {
					String value = r.param(fields[i]);
					if (value != null && value.trim().length() == 0) {
						throw new UMOServer.Failure(400, codes[i], fields[i] + " is illegal");
					}
					if (value != null) {
						user.put(fields[i], value.trim());
					}
				}
				return new JSONObject().put("msg", "SUCCESS");
			}
		});
		UMOServer.route("/setting/v1/linkphone", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONObject user = r.requireUser("20119");
				checkPhone(r.param("phoneNum"), r.user());
				user.put("phoneNum", r.param("phoneNum"));
				return new JSONObject().put("msg", "SUCCESS");
			}
		});
		UMOServer.route("/setting/v1/changepasswd", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				JSONObject user = r.requireUser("20119");
				String newPasswd = r.param("newPasswd");
				if (!user.getString("passwd").equals(r.param("oldPasswd"))) {
					throw new UMOServer.Failure(400, "20115", "old password is wrong");
				}
				if (newPasswd == null || newPasswd.length() == 0 || newPasswd.equals(r.param("oldPasswd"))) {
					throw new UMOServer.Failure(400, "20117", "new password is illegal");
				}
				user.put("passwd", newPasswd);
				return new JSONObject().put("msg", "SUCCESS");
			}
		});
		UMOServer.route("/setting/v1/feedback", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				r.requireUser("20119");
				String content = r.param("content");
				if (content == null || content.trim().length() == 0) {
					throw new UMOServer.Failure(400, "20101", "no content");
				}
				UMOServer.records("feedback").put(new JSONObject().put("userName", r.user())
						.put("content", content).put("create_time", now()));
				return new JSONObject().put("msg", "SUCCESS");
			}
		});
		UMOServer.route("/setting/v1/logout", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				if (r.token != null) {
					UMOServer.TOKENS.remove(r.token);
				}
				return new JSONObject().put("msg", "SUCCESS");
			}
		});
		// the installation package that the version reply points at
		UMOServer.route("/app/", new UMOServer.Endpoint() {
			@Override
			public Object handle(UMOServer.Request r) throws Exception {
				// In this stub the download is 64 KiB of pseudo-random bytes rather than an
				// installable package. The generator is seeded with the path's hash, so the same
				// path always gives the same bytes, and any path under /app/ gets a reply.
				byte[] apk = new byte[64 * 1024];
				new Random(r.path.hashCode()).nextBytes(apk);
				return apk;
			}
		});
	}

	/** A new token for the user: the reply of login and register. */
	private static JSONObject login(String name) throws Exception {
		String token = UUID.randomUUID().toString();
		UMOServer.TOKENS.put(token, name);
		return new JSONObject().put("msg", "SUCCESS").put("token", token);
	}

	/** A telephone number must be a mobile number that no other user has. */
	static void checkPhone(String phone, String self) throws UMOServer.Failure {
		if (phone == null || !phone.matches("^1\\d{10}$")) {
			throw new UMOServer.Failure(400, "20106", "telephone is illegal");
		}
		String owner = phoneOwner(phone);
		if (owner != null && !owner.equals(self)) {
			throw new UMOServer.Failure(400, "20114", "telephone exists");
		}
	}

	/** The name of the user with this telephone number, or null. */
	static String phoneOwner(String phone) {
		JSONObject users = UMOServer.users();
		Iterator<String> names = users.keys();
		while (names.hasNext()) {
			String name = names.next();
			if (phone.equals(users.optJSONObject(name).optString("phoneNum"))) {
				return name;
			}
		}
		return null;
	}

	static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA1").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Records of a seed list newer than since, optionally of one type and one user. */
	static int countSince(String name, String timeField, String since, String typeField, String type, String user) {
		JSONArray list = UMOServer.records(name);
		int count = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if ((since == null || o.optString(timeField).compareTo(since) > 0)
					&& (typeField == null || type.equals(o.optString(typeField)))
					&& (user == null || user.equals(o.optString("userName")))) {
				count++;
			}
		}
		return count;
	}
}
