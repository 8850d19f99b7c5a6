/*
 * Shared setup for the capture tests. login starts the test server and mounts external storage
 * with registered space. It registers a content provider under the "media" authority, then creates
 * and logs in a user with a unique name. dossier writes records straight into the server's
 * "dossiers" array, each with the next free number. DeviceRecorder is a MediaRecorder shadow:
 * prepare fails when the output file cannot be opened, and stop fails on recordings shorter than
 * 100 ms.
 */
package cn.com.dorrario.UMOHN.capture;


import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Shared steps of the capture tests: a fresh logged-in user, seeded dossiers. */
class CaptureTests {

	/**
	 * Counts logins in this JVM; together with System.nanoTime it keeps every test's user name
	 * distinct.
	 */
	private static int sCount;

	/** Starts the server, mounts a roomy SD card and logs in a new user of its own. */
	static String login() throws Exception {
		UMOTestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage root reports 100000 total, free and available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		String name = "capture" + (++sCount) + "_" + System.nanoTime();
		// The server stores the SHA1 form of the password, while logIn is given the plain text.
		String hash = UMOUtil.encode("SHA1", "123456");
		UMOServer.users().put(name, new JSONObject().put("passwd", hash));
		UMOTestServer.logIn(name, "123456");
		return name;
	}

	/**
	 * Stands in for the media scanner, which an image-capture intent of an app targeting SDK 19 asks to turn
	 * its file output into a content Uri: it answers with the file's own Uri, so the camera writes to that path.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The remaining provider operations do nothing and return null or 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}


	/** A stored dossier of the user, uploaded the given number of days ago; returns its number. */
	static synchronized String dossier(String user, int type, String status, int daysAgo, String... images)
			throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
		JSONArray dossiers = UMOServer.records("dossiers");
		// The next number is one more than the largest stored number: with "3" and "7" present it
		// is "8", and with no records it is "1". A number that is not numeric makes Long.parseLong
		// throw.
		long max = 0;
		for (int i = 0; i < dossiers.length(); i++) {
			max = Math.max(max, Long.parseLong(dossiers.getJSONObject(i).getString("dossierNumber")));
		}
		String number = String.valueOf(max + 1);
		// Both history entries share the upload time; the images go only on the second entry.
		JSONArray history = new JSONArray().put(new JSONObject().put("details", "上报" + number).put("operator", user)
				.put("historyTime", time).put("imgURLs", new JSONArray()));
		history.put(new JSONObject().put("details", "已处理").put("operator", "城管指挥中心").put("historyTime", time)
				.put("imgURLs", new JSONArray(images)));
		dossiers.put(new JSONObject().put("dossierNumber", number).put("userName", user)
				.put("dossierType", type).put("dossierStatus", status).put("dossierUploadTime", time)
				.put("update_time", time).put("history", history));
		return number;
	}

	/** The adapter behind a list, without the pull-to-refresh header and footer. */
	static ListAdapter adapter(View list) {
		ListAdapter adapter = ((ListView) list).getAdapter();
		// Returns any other adapter as it is, including null when the list has none yet.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	/**
	 * The recorder as a device runs it: prepare opens the output file, as MediaRecorder.prepare does, and stop
	 * fails when nothing was recorded (never started, or stopped at once).
	 */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		/**
		 * The uptime at the last start; stop measures the recording's length from it.
		 */
		private long mStarted;

		@Override
		@Implementation
		protected void prepare() {
			try {
				// Opening with "rw" creates the file, so a missing or blocked directory throws
				// here as it would on a device. The IOException is rethrown unchanged through
				// raise, because prepare declares no checked exceptions.
				new RandomAccessFile(getOutputPath(), "rw").close();
			} catch (IOException e) {
				CaptureTests.<RuntimeException>raise(e);
			}
			super.prepare();
		}

		@Override
		@Implementation
		protected void start() {
			super.start();
			mStarted = SystemClock.uptimeMillis();
		}

		@Override
		@Implementation
		protected void stop() {
			// It also fails when the recording lasted under 100 ms: started at uptime 1000 and
			// stopped at 1050, it throws.
			if (getState() != STATE_RECORDING || SystemClock.uptimeMillis() - mStarted < 100) {
				throw new RuntimeException("stop failed");
			}
			super.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void raise(Throwable e) throws E {
		// The cast is erased, so the Throwable is thrown as it is, without wrapping; at the call
		// site E is inferred as RuntimeException.
		throw (E) e;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Turns a false result from UMOTestServer.waitFor into a test failure.
		if (!UMOTestServer.waitFor(condition)) {
			throw new AssertionError("timed out");
		}
	}
}
