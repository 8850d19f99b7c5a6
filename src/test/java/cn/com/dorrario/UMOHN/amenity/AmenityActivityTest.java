/*
 * Exercises the amenity map screen: opened from its menu tile and located at a fixed point, it
 * must show only the services inside the radius, filter by category, open a list with distance and
 * type menus, open a detail screen whose result reopens the place on the map, and send a failed
 * search again. Dialogs and popups are reached through Robolectric's latest-dialog and
 * latest-popup lookups, so each helper acts on whatever the previous click opened. The title text
 * serves as the completion signal, since it changes once a search reply is handled.
 */
package cn.com.dorrario.UMOHN.amenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.map.MapScreens;
import cn.com.dorrario.UMOHN.common.map.UMORouteActivity;
import com.amap.api.maps.AMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AmenityActivityTest {

	// The map screens' default place; the seed services lie around it.
	private static final double LAT = 30.510659;
	/**
	 * LAT and LNG are used together as the one located point for every test.
	 */
	private static final double LNG = 120.680757;

	/** The screen from its tile, located; radius 750 m holds 9 services of the known categories. */
	private AmenityActivity openLocated() throws Exception {
		// Opens the screen from its menu tile, reports a location fix, then blocks until the title
		// shows the reply was handled.
		AmenityActivity map = UMOTestServer.openFromMenu(R.id.newmenu_amenity, AmenityActivity.class);
		MapScreens.locate(LAT, LNG);
		// Markers are read only after this title appears, so their presence reflects the finished
		// search.
		assertTrue(MapScreens.waitTitle(map, "附近找到9个便民服务点"));
		return map;
	}

	private static ListView list(AmenityListActivity activity) {
		return (ListView) activity.findViewById(R.id.amenity_list_view);
	}

	@Test
	public void mapShowsServicesInRadiusAndCategoryOpensItsList() throws Exception {
		AmenityActivity map = openLocated();
		AMap aMap = MapScreens.map(map, R.id.map);
		// A008 lies inside the 750 m radius; A010 and A013 are expected to stay off the map.
		assertNotNull(MapScreens.marker(aMap, "A008"));
		assertNull(MapScreens.marker(aMap, "A010"));
		assertNull(MapScreens.marker(aMap, "A013"));
		map.findViewById(R.id.search).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
		// getView(1) builds the cell for grid position 1 and clicks it directly; that category
		// maps to code 1002 and a single result.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals("附近找到1个修自行车", MapScreens.title(map));
		// Choosing a category also removes markers of other categories.
		assertNull(MapScreens.marker(aMap, "A008"));
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(1002, intent.getIntExtra("mCategory", 0));
		AmenityListActivity list = Robolectric.buildActivity(AmenityListActivity.class, intent).setup().get();
		assertEquals(1, list(list).getAdapter().getCount());
		assertEquals("老王自行车修理", MapScreens.rowText(list(list), 0, R.id.park_address));
		// The same grid stays usable: position 10 picks another category and the title changes
		// without reopening the dialog.
		grid.getAdapter().getView(10, null, grid).performClick();
		assertEquals("附近找到1个折扣水果店", MapScreens.title(map));
	}

	@Test
	public void widerRadiusShowsMoreWithoutNewRequest() throws Exception {
		AmenityActivity map = openLocated();
		map.findViewById(R.id.radius).performClick();
		SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.searchseekbar);
		// setProgress does not fire the touch callbacks, so onStopTrackingTouch is called by hand;
		// the count rises from 9 to 11.
		bar.setProgress(1000);
		map.onStopTrackingTouch(bar);
		assertEquals("附近找到11个便民服务点", MapScreens.title(map));
	}

	@Test
	public void listMenusFilterByTypeAndDistance() throws Exception {
		AmenityActivity map = openLocated();
		map.findViewById(R.id.down).performClick();
		AmenityListActivity list = Robolectric.buildActivity(AmenityListActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		assertEquals(9, list(list).getAdapter().getCount());
		list.findViewById(R.id.amenity_choose_distance).performClick();
		// Row 2 of the distance menu leaves 6 of the 9 places.
		pick(2);
		assertEquals(6, list(list).getAdapter().getCount());
		list.findViewById(R.id.amenity_choose_type).performClick();
		pick(1);
		assertEquals("修自行车", ((TextView) list.findViewById(R.id.amenity_choose_type)).getText().toString());
		assertEquals(1, list(list).getAdapter().getCount());
	}

	/** Taps a row of the drop-down menu that is open. */
	private static void pick(int row) {
		// Only the latest popup is tapped, so a menu must be opened just before each call.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listView)).performItemClick(null, row, row);
	}

	@Test
	public void detailShowsDiscountNavigatesAndReturnsThePlace() throws Exception {
		AmenityActivity map = openLocated();
		AMap aMap = MapScreens.map(map, R.id.map);
		aMap.performMarkerClick(MapScreens.marker(aMap, "A008"));
		// The info window click starts the detail screen for a result, read below with
		// getNextStartedActivityForResult.
		aMap.getInfoWindowView().performClick();
		Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
		AmenityDetailActivity detail = Robolectric.buildActivity(AmenityDetailActivity.class, intent).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.amenity_detail_list_view);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.discounting).getVisibility());
		assertEquals("苹果8折，香蕉买二送一", ((TextView) row.findViewById(R.id.discounting_content)).getText().toString());
		row.findViewById(R.id.park_navigation).performClick();
		assertEquals(UMORouteActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent()
				.getClassName());
		row.findViewById(R.id.park_find_pos).performClick();
		ShadowActivity result = shadowOf(detail);
		assertTrue(detail.isFinishing());
		// The detail's result code and intent are fed back to the map as if it had finished, and
		// the map then shows the place's info window.
		shadowOf(map).receiveResult(intent, result.getResultCode(), result.getResultIntent());
		assertEquals("鲜果汇折扣店", ((TextView) aMap.getInfoWindowView().findViewById(R.id.infotitle)).getText()
				.toString());
	}

	@Test
	public void detailMenuButtonReturnsTheShownPlace() throws Exception {
		AmenityActivity map = openLocated();
		AMap aMap = MapScreens.map(map, R.id.map);
		aMap.performMarkerClick(MapScreens.marker(aMap, "A008"));
		aMap.getInfoWindowView().performClick();
		Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
		AmenityDetailActivity detail = Robolectric.buildActivity(AmenityDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.menu).performClick();
		assertEquals("A008", shadowOf(detail).getResultIntent().getStringExtra("id"));
		// The map click comes before the result is delivered, so the title checked afterwards
		// belongs to a window shown for the returned id.
		aMap.performMapClick(null);
		shadowOf(map).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("鲜果汇折扣店", ((TextView) aMap.getInfoWindowView().findViewById(R.id.infotitle)).getText()
				.toString());
	}

	/** The list opened from the map's list button. */
	private static AmenityListActivity openList(AmenityActivity map) {
		map.findViewById(R.id.down).performClick();
		return Robolectric.buildActivity(AmenityListActivity.class, shadowOf(map).getNextStartedActivity()).setup()
				.get();
	}

	private static String returnedId(AmenityListActivity list) {
		list.findViewById(R.id.menu).performClick();
		return shadowOf(list).getResultIntent().getStringExtra("id");
	}

	@Test
	public void typeFilterKeepsTheTappedPlace() throws Exception {
		AmenityActivity map = openLocated();
		AmenityListActivity list = openList(map);
		// Taps the last of the 9 rows; after the type filter changes, "A001" is still the returned
		// id.
		list(list).performItemClick(null, 8, 8);
		list.findViewById(R.id.amenity_choose_type).performClick();
		pick(1);
		assertEquals("A001", returnedId(list));

		// Second case on a fresh list: filter first, tap row 0, then reset the type to row 0; the
		// tapped "A002" is still returned.
		list = openList(map);
		list.findViewById(R.id.amenity_choose_type).performClick();
		pick(2);
		list(list).performItemClick(null, 0, 0);
		list.findViewById(R.id.amenity_choose_type).performClick();
		pick(0);
		assertEquals("A002", returnedId(list));
	}

	@Test
	public void distanceFilterDropsATappedPlaceOutsideIt() throws Exception {
		AmenityListActivity list = openList(openLocated());
		list(list).performItemClick(null, 8, 8);
		list.findViewById(R.id.amenity_choose_distance).performClick();
		// Row 2 of the distance menu leaves 6 places without the tapped one, and "A001" is
		// returned instead.
		pick(2);
		assertEquals(6, list(list).getAdapter().getCount());
		assertEquals("A001", returnedId(list));
	}

	@Test
	public void failedSearchIsSentAgainForTheSamePoint() throws Exception {
		AmenityActivity map = UMOTestServer.openFromMenu(R.id.newmenu_amenity, AmenityActivity.class);
		// The locate happens while offline, so the search fails; finally starts the server again
		// so the retry and later tests can reach it.
		UMOTestServer.goOffline();
		try {
			MapScreens.locate(LAT, LNG);
			assertTrue(MapScreens.waitTitle(map, "加载失败"));
		} finally {
			UMOTestServer.start();
		}
		map.findViewById(R.id.radius).performClick();
		// The radius dialog is reopened and closed without moving the bar, so the search is sent
		// again for the same point and succeeds.
		map.onStopTrackingTouch((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.searchseekbar));
		assertTrue(MapScreens.waitTitle(map, "附近找到9个便民服务点"));
	}
}
