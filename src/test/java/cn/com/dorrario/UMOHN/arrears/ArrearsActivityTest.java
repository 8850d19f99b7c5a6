/*
 * Tests the arrears query screen opened from its menu tile: query() types a plate and taps the
 * button, and waitForRows polls until the list shows a given count and the loading dialog has
 * closed. The cases cover a reply with records and a total row, a plate with no arrears, a record
 * with no end time, plates refused before any request, and the spinner's history of recent plates.
 */
package cn.com.dorrario.UMOHN.arrears;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.component.ClearEditText;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArrearsActivityTest {

	private ArrearsActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mActivity = UMOTestServer.openFromMenu(R.id.newmenu_arrears, ArrearsActivity.class);
	}

	private ListAdapter rows() {
		return ((ListView) mActivity.findViewById(R.id.arrears_listView)).getAdapter();
	}

	private void query(String plate) {
		((ClearEditText) mActivity.findViewById(R.id.arrears_query_plate_edittext)).setText(plate);
		mActivity.findViewById(R.id.arrears_query_button).performClick();
	}

	/**
	 * Checking the loading dialog too keeps a leftover count from passing, e.g. the previous
	 * query's single row while the next query that also yields one row is still running.
	 */
	private void waitForRows(final int count) throws Exception {
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows() != null && rows().getCount() == count && !mActivity.getmLoadingDialog().isShowing();
			}
		}));
	}

	private ArrearsItem row(int position) {
		return (ArrearsItem) rows().getItem(position);
	}

	@Test
	public void tileListsArrearsWithTotalAndNoDataRow() throws Exception {
		// The plate field starts prefilled with the province prefix.
		assertEquals("浙A", ((TextView) mActivity.findViewById(R.id.arrears_query_plate_edittext)).getText().toString());
		// The lowercase plate still finds two records; the third row is the total.
		query("浙a12345");
		waitForRows(3);
		assertEquals("五一广场停车场", row(0).getArea());
		TextView fee = (TextView) rows().getView(1, null, null).findViewById(R.id.arrears_cons);
		// The fee is shown with two decimals and its unit.
		assertEquals("欠费:6.00 元", fee.getText().toString());
		TextView total = (TextView) rows().getView(2, null, null).findViewById(R.id.arrears_title);
		assertEquals("共 【 2 】条未缴费记录", total.getText().toString());

		query("浙A99999");
		waitForRows(1);
		TextView none = (TextView) rows().getView(0, null, null).findViewById(R.id.arrears_title);
		assertEquals(mActivity.getString(R.string.arrears_error_20708), none.getText().toString());
		assertEquals(mActivity.getString(R.string.arrears_error_20708), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stayNotYetEndedLeavesTheRowsBeforeItShown() throws Exception {
		// Records are appended to the server's live "arrears" array; finally removes the last two
		// again so other tests see the original data.
		JSONArray arrears = UMOServer.records("arrears");
		arrears.put(new JSONObject().put("cph", "浙A77777").put("area", "五一广场停车场").put("fee", "10.00")
				.put("startTime", "2014-07-01 08:00:00").put("endTime", "2014-07-01 10:00:00"));
		arrears.put(new JSONObject().put("cph", "浙A77777").put("area", "解放西路路边泊位").put("fee", "2.00")
				.put("startTime", "2014-07-02 08:00:00"));
		try {
			query("浙A77777");
			// The second record has no endTime, and the expected list holds a single row.
			waitForRows(1);
			assertEquals(1, ((ListView) mActivity.findViewById(R.id.arrears_listView)).getCount());
		} finally {
			arrears.remove(arrears.length() - 1);
			arrears.remove(arrears.length() - 1);
		}
	}

	@Test
	public void emptyAndShortPlatesAreRefused() {
		// An empty plate is refused with a toast; the loading dialog never shows and the list
		// stays empty.
		query("");
		assertEquals(mActivity.getString(R.string.arrears_error_20705), ShadowToast.getTextOfLatestToast());
		// "浙A123" is too short and gets its own message.
		query("浙A123");
		assertEquals(mActivity.getString(R.string.illegal_error_20710), ShadowToast.getTextOfLatestToast());
		assertEquals(false, mActivity.getmLoadingDialog().isShowing());
		assertEquals(0, rows().getCount());
	}

	@Test
	public void spinnerKeepsLastFivePlatesNewestFirst() throws Exception {
		// Seven queries with "浙A00003" twice: after six the list is 06,05,04,03,02 with 01
		// dropped; the repeat moves 03 to the front, giving 03,06,05,04,02.
		String[] plates = { "浙A00001", "浙A00002", "浙A00003", "浙A00004", "浙A00005", "浙A00006", "浙A00003" };
		for (String plate : plates) {
			query(plate);
			// each plate has no arrears: its reply is the no-data row
			waitForRows(1);
		}
		Spinner spinner = (Spinner) mActivity.findViewById(R.id.setting_list_item_text);
		String[] expected = { "浙A00003", "浙A00006", "浙A00005", "浙A00004", "浙A00002" };
		assertEquals(expected.length, spinner.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], spinner.getAdapter().getItem(i));
		}
		// Selecting spinner position 3 copies "浙A00004" into the plate field.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 3, 3);
		assertEquals("浙A00004", ((TextView) mActivity.findViewById(R.id.arrears_query_plate_edittext)).getText().toString());
	}
}
