/*
 * Tests the illegal parking lookup. A plate typed on the entry screen starts the list screen,
 * which queries a site served by the test server and fills its rows. query drives that path and
 * waits for the list screen's dialog to close, which happens whether the load succeeded or failed.
 * The site's records can be edited through UMOServer.records("illegal"), and the last test sends
 * requests to a closed port.
 */
package cn.com.dorrario.UMOHN.illegal_parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IllegalParkingActivityTest {

	@Before
	public void setUp() throws Exception {
		// Started before every test, since each one opens the entry screen from the menu.
		UMOTestServer.start();
	}

	/** The entry screen from the menu tile. */
	private static IllegalParkingActivity entry() throws Exception {
		return UMOTestServer.openFromMenu(R.id.newmenu_illegal_parking, IllegalParkingActivity.class);
	}

	/** The plate typed on the entry screen, submit; the list screen it starts, once loaded. */
	private IllegalParkingListActivity query(IllegalParkingActivity entry, String plate) throws Exception {
		((EditText) entry.findViewById(R.id.et_license)).setText(plate);
		entry.findViewById(R.id.submit_button).performClick();
		Intent list = shadowOf(entry).getNextStartedActivity();
		// The typed plate must reach the list screen unchanged as the license extra.
		assertEquals(plate, list.getStringExtra("license"));
		final IllegalParkingListActivity activity = Robolectric.buildActivity(IllegalParkingListActivity.class, list)
				.setup().get();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The dialog field is read directly; once it stops showing, the request has
				// finished either way.
				return !activity.dialog.isShowing();
			}
		}));
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tileListsTheSiteRowsWithDateTimeAndWeekday() throws Exception {
		// This plate has two site records: the first is unhandled, the second handled.
		IllegalParkingListActivity activity = query(entry(), "浙A12345");
		assertEquals("浙A12345", ((TextView) activity.findViewById(R.id.illegal_pk_list_cp)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.illegal_pk_list_view);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("WT20140506001", text(row, R.id.illegal_pk_list_bh));
		// The site's date and time are shown in separate fields, and the weekday is worked out
		// from the date.
		assertEquals("2014-05-06", text(row, R.id.illegal_pk_list_wf_date));
		assertEquals("09:15:00", text(row, R.id.illegal_pk_list_wf_time));
		assertEquals("星期二", text(row, R.id.illegal_pk_list_wf_week));
		assertEquals("五一大道与黄兴路交叉口", text(row, R.id.illegal_pk_list_wf_address));
		// The status of an unhandled record is red, and a handled one is white.
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.illegal_pk_list_status)).getCurrentTextColor());
		View done = list.getAdapter().getView(1, null, list);
		assertEquals("已处理", text(done, R.id.illegal_pk_list_status));
		assertEquals(Color.WHITE, ((TextView) done.findViewById(R.id.illegal_pk_list_status)).getCurrentTextColor());
	}

	@Test
	public void recycledRowKeepsNoDateOrTimeOfTheRecordBefore() throws Exception {
		JSONArray records = UMOServer.records("illegal");
		// Two records for a new plate: the first has a full time, the second an empty one.
		records.put(new JSONObject().put("cp", "浙A66666").put("bh", "WT20140701001").put("wf_time", "2014-07-01 10:00:00")
				.put("wf_act", "在人行道上停车").put("wf_add", "解放西路12号").put("wf_money", "50").put("cl_status", "未处理"));
		// the site gives no time for this one
		records.put(new JSONObject().put("cp", "浙A66666").put("bh", "WT20140702002").put("wf_time", "")
				.put("wf_act", "在公交车站停车").put("wf_add", "芙蓉中路公交站").put("wf_money", "100").put("cl_status", "未处理"));
		try {
			IllegalParkingListActivity activity = query(entry(), "浙A66666");
			ListView list = (ListView) activity.findViewById(R.id.illegal_pk_list_view);
			View row = list.getAdapter().getView(0, null, list);
			// Passing row 0's view back in must return that same view, so row 1 is bound into a
			// recycled row.
			assertEquals(row, list.getAdapter().getView(1, row, list));
			assertEquals("WT20140702002", text(row, R.id.illegal_pk_list_bh));
			// The date, time and weekday are cleared rather than keeping the values from
			// 2014-07-01.
			assertEquals("", text(row, R.id.illegal_pk_list_wf_date));
			assertEquals("", text(row, R.id.illegal_pk_list_wf_time));
			assertEquals("", text(row, R.id.illegal_pk_list_wf_week));
		} finally {
			// The two records put at the end are taken out again so the other tests see the site's
			// records unchanged.
			records.remove(records.length() - 1);
			records.remove(records.length() - 1);
		}
	}

	@Test
	public void pageWithoutFormMeansNoRecords() throws Exception {
		IllegalParkingListActivity activity = query(entry(), "浙A00000");
		// With no records, the plate heading gets the no-records text and no adapter is set.
		assertEquals("浙A00000 无违章记录", ((TextView) activity.findViewById(R.id.illegal_pk_list_cp)).getText().toString());
		assertNull(((ListView) activity.findViewById(R.id.illegal_pk_list_view)).getAdapter());
	}

	@Test
	public void unreachableSiteShowsServerError() throws Exception {
		// Binding port 0 gets a free port from the system; closing the socket leaves nothing
		// listening on it.
		ServerSocket socket = new ServerSocket(0);
		String closedPort = String.valueOf(socket.getLocalPort());
		socket.close();
		// The entry screen opens before the proxy port is changed, so only the query goes to the
		// closed port.
		IllegalParkingActivity entry = entry();
		String port = System.getProperty("http.proxyPort");
		// Requests that use the http.proxyPort system property now go to the closed port and fail
		// to connect.
		System.setProperty("http.proxyPort", closedPort);
		try {
			IllegalParkingListActivity activity = query(entry, "浙A12345");
			// A failed connection shows the server error toast and leaves the list without an
			// adapter.
			assertEquals(activity.getString(R.string.illegal_query_server_error), ShadowToast.getTextOfLatestToast());
			assertNull(((ListView) activity.findViewById(R.id.illegal_pk_list_view)).getAdapter());
		} finally {
			// The old value is put back so later tests reach the server again.
			System.setProperty("http.proxyPort", port);
		}
	}
}
