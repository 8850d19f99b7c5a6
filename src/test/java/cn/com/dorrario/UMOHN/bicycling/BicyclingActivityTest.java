/*
 * Tests the public bicycle map screen opened from its menu tile and located at a fixed point: the
 * list button's station list, a station's info window opening the list with that station first and
 * its result showing it on the map, the bike category in the search grid, and the list button
 * being re-enabled only through the main looper. Results of the list screen are fed back to the
 * map by hand.
 */
package cn.com.dorrario.UMOHN.bicycling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.map.MapScreens;
import com.amap.api.maps.AMap;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BicyclingActivityTest {

	// The map screens' default place: two bike stations within 750 m, two farther, bus stops far off.
	private static final double LAT = 30.510659;
	private static final double LNG = 120.680757;

	private BicyclingActivity openLocated() throws Exception {
		BicyclingActivity map = UMOTestServer.openFromMenu(R.id.newmenu_bicycling, BicyclingActivity.class);
		MapScreens.locate(LAT, LNG);
		// Two stations lie within the default radius, so this title marks the search as handled.
		assertTrue(MapScreens.waitTitle(map, "附近找到2个公共自行车站"));
		return map;
	}

	private static ListView rows(BikeActivity bikes) {
		return (ListView) bikes.findViewById(R.id.bike_detail_list_view);
	}

	@Test
	public void listButtonListsTheStationsShown() throws Exception {
		BicyclingActivity map = openLocated();
		map.findViewById(R.id.down).performClick();
		BikeActivity bikes = Robolectric.buildActivity(BikeActivity.class, shadowOf(map).getNextStartedActivity())
				.setup().get();
		assertEquals(3, rows(bikes).getAdapter().getCount());
		assertEquals("市民广场", MapScreens.rowText(rows(bikes), 1, R.id.office_name));
		// Distance is shown in whole metres.
		assertEquals("距离: 170 米", MapScreens.rowText(rows(bikes), 1, R.id.office_address));
	}

	@Test
	public void stationWindowListsItFirstAndShowsItOnTheMap() throws Exception {
		BicyclingActivity map = openLocated();
		AMap aMap = MapScreens.map(map, R.id.map);
		// B002's marker is tapped to open its info window.
		aMap.performMarkerClick(MapScreens.marker(aMap, "B002"));
		assertEquals("西山公园租车点", ((TextView) aMap.getInfoWindowView().findViewById(R.id.name)).getText().toString());
		aMap.getInfoWindowView().performClick();
		Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
		BikeActivity bikes = Robolectric.buildActivity(BikeActivity.class, intent).setup().get();
		assertEquals("西山公园", MapScreens.rowText(rows(bikes), 0, R.id.office_name));
		MapScreens.tapInRow(rows(bikes), 0, R.id.office_find_pos);
		assertTrue(bikes.isFinishing());
		// The map click comes before the result is delivered, so the window checked afterwards is
		// shown for the returned station.
		aMap.performMapClick(null);
		shadowOf(map).receiveResult(intent, shadowOf(bikes).getResultCode(), shadowOf(bikes).getResultIntent());
		assertEquals("西山公园租车点", ((TextView) aMap.getInfoWindowView().findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void bikeCategoryShowsTheBikeStations() throws Exception {
		BicyclingActivity map = openLocated();
		map.findViewById(R.id.search).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
		// Grid position 1 is the bike category, and the title then counts 5 stations.
		grid.performItemClick(null, 1, 1);
		assertEquals("附近找到5个公共自行车站", MapScreens.title(map));
	}

	@Test
	public void listButtonIsTurnedBackOnByTheMainThread() throws Exception {
		BicyclingActivity map = UMOTestServer.openFromMenu(R.id.newmenu_bicycling, BicyclingActivity.class);
		View down = map.findViewById(R.id.down);
		// The button starts disabled; 1.5 s of real sleep leaves it so, since the paused main
		// looper runs posted callbacks only when advanced.
		assertFalse(down.isClickable());
		Thread.sleep(1500);
		assertFalse(down.isClickable());
		// Advancing the looper one second runs the posted re-enable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(down.isClickable());
	}
}
