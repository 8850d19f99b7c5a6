/*
 * Helpers shared by the screen tests. start points UMOURL's static fields and the JVM's HTTP proxy
 * at the local server, menuScreen opens a screen as the menu does, and logIn stores a real login.
 * The rest drive touches and poll the main looper. The UMOURL fields are static, so each change
 * holds for every later test in the same JVM.
 */
package cn.com.dorrario.UMOHN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.newmenu.NewMenuActivity;
import cn.com.dorrario.UMOHN.newmenu.UMORectangleButton;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the server replacement and points the app at it; opens screens from the menu; waits for replies on
 * the main looper.
 */
public class UMOTestServer {

	public static void start() throws Exception {
		String base = UMOServer.start();
		UMOURL.kBaseURL = base;
		UMOURL.kBaseIp = "127.0.0.1";
		// The port is the text after the last colon: a base ending in ":5000" gives "5000", which
		// is also used as the proxy port.
		UMOURL.kBasePort = base.substring(base.lastIndexOf(':') + 1);
		UMOURL.setkDownloadURL(base + "/app/HNUMO.apk");
		// the enforcement site (a fixed host in IllegalParkingListActivity) is answered by this server
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Both are JVM-wide system properties, so they stay set for every later connection in the
		// run.
		System.setProperty("http.proxyPort", UMOURL.kBasePort);
	}

	/** Taps the menu tile and starts the screen it opens, with the server running and the map slider reset. */
	public static <T extends Activity> T openFromMenu(int tileId, Class<T> screen) throws Exception {
		return menuScreen(tileId, screen).get();
	}

	/** As openFromMenu, keeping the screen's controller. */
	public static <T extends Activity> ActivityController<T> menuScreen(int tileId, Class<T> screen) throws Exception {
		start();
		UMOApplication.progressRate = 0.5;
		NewMenuActivity menu = Robolectric.buildActivity(NewMenuActivity.class).setup().get();
		UMORectangleButton tile = (UMORectangleButton) menu.findViewById(tileId);
		// Calls the tile's listener directly instead of dispatching a click.
		tile.getmOnClickListener().onClick(tile);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// Fails the test, naming the class the tile actually opened, when it is not the expected
		// screen.
		if (!screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("tile opened " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Logs a user of the server in as the login screen does, and keeps the login as the app saves it. */
	public static void logIn(String name, String password) throws Exception {
		String hash = UMOUtil.encode("SHA1", password);
		HttpURLConnection connection = (HttpURLConnection) new URL(UMOURL.kBaseURL + "/setting/v1/login").openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		// Name and hash go into the form body without URL encoding.
		out.write(("userName=" + name + "&passwd=" + hash).getBytes("UTF-8"));
		out.close();
		// The \A delimiter matches only at input start, so next() returns the whole reply body.
		Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		String token = new JSONObject(in.next()).getString("token");
		in.close();
		UMOUtil.saveLoginInformation(RuntimeEnvironment.getApplication(), token, name, hash);
	}

	/** Idles the main looper until the condition holds (at most about 10 s). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds of idle plus a 25 ms sleep make the ten-second limit. The condition is
		// checked after each idle, and a timeout returns false rather than throwing.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(25);
		}
		return false;
	}

	/** Points the app at a local port where nothing listens, as with the network down; returns the address it had. */
	public static String goOffline() throws Exception {
		String base = UMOURL.kBaseURL;
		// Port 0 lets the system pick a free port; closing the socket at once leaves nothing
		// listening there, so connections are refused.
		ServerSocket socket = new ServerSocket(0);
		UMOURL.kBaseURL = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		return base;
	}

	/** A finger put down on the view at the first height, moved through the others and lifted. */
	public static void drag(View view, int... ys) {
		// All events share one down time, move 20 ms apart at x 100 and lift at 200 ms. drag(v,
		// 100, 300, 500) presses at y 100, moves to 300 and 500, and lifts at 500; ys needs at
		// least one value.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	/** Waits until the view, shown now, is no longer shown. */
	public static boolean waitGone(final View view) throws Exception {
		// A view not shown at the start gives false at once, so false means either that or a
		// timeout.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		return waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() != View.VISIBLE;
			}
		});
	}
}
