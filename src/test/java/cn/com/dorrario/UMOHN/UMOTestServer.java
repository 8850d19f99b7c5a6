package cn.com.dorrario.UMOHN;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.util.concurrent.Callable;

/**
 * Starts the server replacement and points the app at it; waits for replies on the main looper.
 */
public class UMOTestServer {

	public static void start() throws Exception {
		String base = UMOServer.start();
		UMOURL.kBaseURL = base;
		UMOURL.kBaseIp = "127.0.0.1";
		UMOURL.kBasePort = base.substring(base.lastIndexOf(':') + 1);
		UMOURL.setkDownloadURL(base + "/app/HNUMO.apk");
		// the enforcement site (a fixed host in IllegalParkingListActivity) is answered by this server
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", UMOURL.kBasePort);
	}

	/** Idles the main looper until the condition holds (at most about 10 s). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(25);
		}
		return false;
	}
}
