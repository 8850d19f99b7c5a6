/*
 * Drives the bus screens under Robolectric against the test server's stub data. The tests cover
 * finding stops near a fixed position on the map, opening a stop's lines and a line's stops,
 * searching lines by name, and the empty or partial cases. Each screen after the first is built by
 * hand from the intent the previous one started, because Robolectric records starts rather than
 * running them. Tests that add to the server's shared JSON remove the entry in finally, so later
 * tests see the stub data unchanged.
 */
package cn.com.dorrario.UMOHN.busstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.map.MapScreens;
import cn.com.dorrario.UMOHN.server.UMOServer;
import com.amap.api.maps.AMap;
import com.amap.api.services.busline.BusLineItem;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BusstopActivityTest {

	// At the 市政府 stop (BV0573003 in stubs/data/buslines.json): 银泰城 and 海宁中学 lie within 750 m.
	private static final double LAT = 30.5262;
	private static final double LNG = 120.6852;

	/**
	 * Both text helpers read a TextView's text as a String; this one searches inside a row or
	 * window view, the next one inside a whole activity.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Idles until the list has that many rows. */
	private static void waitRows(final ListView list, final int count) throws Exception {
		// The adapter appears only after the server answers, so the check polls for both its
		// presence and its count. The assertion fails if UMOTestServer.waitFor gives up first.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		}));
	}

	@Test
	public void stopWindowListsItsLinesAndALineItsStops() throws Exception {
		BusstopActivity map = UMOTestServer.openFromMenu(R.id.newmenu_busstop, BusstopActivity.class);
		// Locating after the screen opens fixes the search position, and the title then reports
		// the three stops within range.
		MapScreens.locate(LAT, LNG);
		assertTrue(MapScreens.waitTitle(map, "附近找到3个公交站点"));
		AMap aMap = MapScreens.map(map, R.id.map);
		// Tapping the 市政府 marker shows its info window, with the stop name and the lines that
		// serve it.
		aMap.performMarkerClick(MapScreens.marker(aMap, "BV0573003"));
		View window = aMap.getInfoWindowView();
		assertEquals("市政府公交站", text(window, R.id.name));
		assertEquals("车次: 1路,K301路", text(window, R.id.departure));
		// The window starts the stop screen for a result, so its intent is taken from
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		window.performClick();
		BuslineActivity stop = Robolectric.buildActivity(BuslineActivity.class,
				shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
		ListView lines = (ListView) stop.findViewById(R.id.office_detail_list_view);
		waitRows(lines, 2);
		assertEquals("1路;K301路", text(stop, R.id.busstop_lines_textview));
		assertEquals("火车站-汽车西站", MapScreens.rowText(lines, 0, R.id.busline_from_to));
		// Clicking the first row, 1路 from 火车站 to 汽车西站, opens that line's stop list.
		lines.getAdapter().getView(0, null, lines).performClick();
		BuslineDetialActivity line = Robolectric.buildActivity(BuslineDetialActivity.class,
				shadowOf(stop).getNextStartedActivity()).setup().get();
		ListView stops = (ListView) line.findViewById(R.id.office_detail_list_view);
		waitRows(stops, 5);
		// Position 2 is the third of five stops. The stop the user came from is drawn red, and
		// stops are numbered from 1, so it shows 3.
		View here = stops.getAdapter().getView(2, null, stops);
		assertEquals("市政府", text(here, R.id.busline_detial_busstop_name));
		assertEquals(Color.RED, ((TextView) here.findViewById(R.id.busline_detial_busstop_name)).getCurrentTextColor());
		assertEquals("3", text(here, R.id.busline_detial_busstop_index));
	}

	@Test
	public void searchFindsTheCitysLinesByNameAndDrawsOne() throws Exception {
		BusstopActivity map = UMOTestServer.openFromMenu(R.id.newmenu_busstop, BusstopActivity.class);
		// The search button opens a dialog, and that dialog's button starts the result screen with
		// the typed name.
		map.findViewById(R.id.search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_edittext)).setText("1路");
		dialog.findViewById(R.id.search_button).performClick();
		BusLineResultActivity result = Robolectric.buildActivity(BusLineResultActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		final ExpandableListView list = (ExpandableListView) result.findViewById(R.id.id_lv_busline__list1);
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getExpandableListAdapter() != null;
			}
		}));
		// 海宁1路 and 海宁11路 with the city prefix cut; K301路 is no 海宁 line.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("1路(火车站--汽车西站)", ((BusLineItem) list.getExpandableListAdapter().getGroup(0)).getBusLineName());
		// Selecting group 0 and then tapping the locate button opens that line on a map, with one
		// marker per station, 5 in all.
		list.performItemClick(null, 0, 0);
		result.findViewById(R.id.tv_busline_find_pos).performClick();
		BusLineResultMapActivity lineMap = Robolectric.buildActivity(BusLineResultMapActivity.class,
				shadowOf(result).getNextStartedActivity()).setup().get();
		AMap aMap = ((com.amap.api.maps.MapView) lineMap.findViewById(R.id.map)).getMap();
		assertEquals(5, aMap.getMapScreenMarkers().size());
		assertNotNull(MapScreens.marker(aMap, "市政府"));
	}

	@Test
	public void unknownLineShowsNoData() throws Exception {
		UMOTestServer.start();
		// The screen is built straight from an intent carrying the key extra, as the search dialog
		// would send it, without going through the map.
		BusLineResultActivity result = Robolectric.buildActivity(BusLineResultActivity.class,
				new Intent().putExtra("key", "99路")).setup().get();
		final TextView noData = (TextView) result.findViewById(R.id.id_tv_all_noData);
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return noData.getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals("暂无此线路信息!", noData.getText().toString());
	}

	@Test
	public void stopServedByANameInsideAnotherListsBoth() throws Exception {
		UMOTestServer.start();
		JSONArray lines = UMOServer.data("buslines").getJSONArray("lines");
		// Adds a 0573 line, 海宁301路, through 市政府. Its short name 301路 contains 1路 and ends K301路,
		// yet the stop must still list all three lines.
		lines.put(new JSONObject("{\"id\": \"330481031\", \"city\": \"0573\", \"name\": \"海宁301路(市政府--火车站)\", "
				+ "\"price\": 1.0, \"stations\": [{\"id\": \"BV0573003\", \"name\": \"市政府\", \"lat\": 30.5262, "
				+ "\"lng\": 120.6852}, {\"id\": \"BV0573001\", \"name\": \"火车站\", \"lat\": 30.5127, \"lng\": 120.7062}]}"));
		try {
			BusstopActivity map = UMOTestServer.openFromMenu(R.id.newmenu_busstop, BusstopActivity.class);
			MapScreens.locate(LAT, LNG);
			assertTrue(MapScreens.waitTitle(map, "附近找到3个公交站点"));
			AMap aMap = MapScreens.map(map, R.id.map);
			aMap.performMarkerClick(MapScreens.marker(aMap, "BV0573003"));
			aMap.getInfoWindowView().performClick();
			BuslineActivity stop = Robolectric.buildActivity(BuslineActivity.class,
					shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
			waitRows((ListView) stop.findViewById(R.id.office_detail_list_view), 3);
			assertEquals("1路;K301路;301路", text(stop, R.id.busstop_lines_textview));
		} finally {
			// Removing the last entry undoes the put above, leaving the shared lines array as the
			// stub file gave it.
			lines.remove(lines.length() - 1);
		}
	}

	@Test
	public void stopWithoutTypeIsSkippedAndTheRestShown() throws Exception {
		UMOTestServer.start();
		JSONArray bikes = UMOServer.records("busstops");
		// The added stop sits at the exact position searched but has no type field. The title must
		// still say three stops, so the entry is skipped without breaking the rest.
		bikes.put(new JSONObject("{\"id\": \"B099\", \"busstopname\": \"市政府东\", \"address\": \"市政府东门\", "
				+ "\"latitude\": 30.5262, \"longitude\": 120.6852, \"servicetime\": \"06:00-22:00\"}"));
		try {
			BusstopActivity map = UMOTestServer.openFromMenu(R.id.newmenu_busstop, BusstopActivity.class);
			MapScreens.locate(LAT, LNG);
			assertTrue(MapScreens.waitTitle(map, "附近找到3个公交站点"));
		} finally {
			bikes.remove(bikes.length() - 1);
		}
	}

	@Test
	public void lineWithoutStopsStillOpens() throws Exception {
		UMOTestServer.start();
		// The Busline extra carries no stations, so the stop list must settle at zero rows while
		// the header still shows the line name.
		BuslineDetialActivity line = Robolectric.buildActivity(BuslineDetialActivity.class, new Intent().putExtra(
				"cur_obj", new Busline("330481099", "1路", "火车站", "汽车西站", "06:00", "21:00", "1"))
				.putExtra("busstop_name", "市政府")).setup().get();
		ListView stops = (ListView) line.findViewById(R.id.office_detail_list_view);
		waitRows(stops, 0);
		assertEquals("1路", text(line, R.id.busline_name));
	}
}
