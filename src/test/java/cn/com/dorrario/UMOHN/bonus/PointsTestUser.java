/*
 * Creates a fresh user on the test server and gives it points through real capture uploads, so
 * each test reads a total that no other test touched. create registers the user with a hashed
 * password, logs in, then calls capture the requested number of times. points reads the total the
 * server keeps on that user's record.
 */
package cn.com.dorrario.UMOHN.bonus;

import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.server.UMOServer;
import com.loopj.android.http.RequestParams;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import org.json.JSONObject;

/**
 * A user of its own on the server replacement, so tests do not share totals: logged in as the login screen
 * does, it earns its points by uploading captures as the capture screen does.
 */
public class PointsTestUser {

	private static int sCount;

	public static String create(int captures) throws Exception {
		// The counter plus the nanoTime suffix makes every name new, so the put below never
		// overwrites an earlier test's user.
		String name = "points" + (++sCount) + "_" + System.nanoTime();
		// The server record stores the password already encoded with SHA1, while logIn is given
		// the plain text, so both must use the same literal.
		UMOServer.users().put(name, new JSONObject().put("passwd", UMOUtil.encode("SHA1", "123456")));
		UMOTestServer.logIn(name, "123456");
		for (int i = 0; i < captures; i++) {
			capture();
		}
		return name;
	}

	/** Uploads a capture with the app's client; the server rewards it with the capture points (5). */
	public static void capture() throws Exception {
		RequestParams params = new RequestParams();
		params.put("message", "路边乱扔垃圾");
		params.put("category", "1");
		params.put("longitude", "112.97");
		params.put("latitude", "28.19");
		params.put("image1RecordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		params.put("image1", new ByteArrayInputStream(new byte[] { 1 }), "1.jpg");
		// A one-element array lets the anonymous handler set a flag this method can read. If
		// success never arrives, the wait gives up and the method throws AssertionError.
		final boolean[] done = new boolean[1];
		UMOHttpService.post("/capturetq/v1/dossier", params, new UMOJsonHttpResponseHandler(null) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				done[0] = true;
			}
		});
		if (!UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		})) {
			throw new AssertionError("capture not taken");
		}
	}

	public static int points(String name) throws Exception {
		// optInt gives 0 for a user whose record has no points field yet.
		return UMOServer.users().getJSONObject(name).optInt("points");
	}
}
