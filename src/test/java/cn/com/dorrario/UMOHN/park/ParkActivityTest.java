/*
 * Tests the car-park map screen through the MapScreens helpers. A position fix starts a search
 * within a radius, and the screen's title reports how many car parks were found. Markers are
 * titled with the car park's id and carry its address and remaining spaces. openAndLocate must run
 * first in each test, because it sets mPark and mMap. The list and detail screens hand their
 * results back to the map by hand through receiveResult, which then shows the chosen car park's
 * info window and centres the camera on it.
 */
package cn.com.dorrario.UMOHN.park;

import static cn.com.dorrario.UMOHN.common.map.MapScreens.LAT;
import static cn.com.dorrario.UMOHN.common.map.MapScreens.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.map.MapScreens;
import cn.com.dorrario.UMOHN.common.map.UMOMapActivity;
import cn.com.dorrario.UMOHN.common.map.UMORouteActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParkActivityTest {

	private ParkActivity mPark;
	private AMap mMap;

	/** Opens the car-park tile and lets the first fix at (28.19, 112.97) search 750 m around it. */
	private void openAndLocate() throws Exception {
		// openFromMenu opens the tile the way the menu does.
		mPark = UMOTestServer.openFromMenu(R.id.newmenu_park, ParkActivity.class);
		mMap = MapScreens.map(mPark, R.id.map);
		// The first fix at LAT/LNG starts the search; the title with five car parks confirms it
		// has finished.
		MapScreens.locate(LAT, LNG);
		MapScreens.waitTitle(mPark, "附近找到5个停车场");
		assertEquals("附近找到5个停车场", MapScreens.title(mPark));
	}

	private String infoTitle() {
		// Reads the info window that is open now; it is null when no window is shown.
		return ((TextView) mMap.getInfoWindowView().findViewById(R.id.infotitle)).getText().toString();
	}

	@Test
	public void locatingDrawsNearbyParksWithStateAndLegend() throws Exception {
		openAndLocate();
		Marker fill = MapScreens.marker(mMap, "P004");
		// Marker P004 sits at the car park's stored position. Its snippet shows "余 0" (0 spaces
		// left), and it uses the parking_fill icon.
		assertEquals(28.1925, fill.getPosition().latitude, 1e-9);
		assertEquals(112.9640, fill.getPosition().longitude, 1e-9);
		assertEquals("湘江中路二段[余 0]", fill.getSnippet());
		assertEquals("parking_fill", UMOMapActivity.mapListener.getObjMap().get("P004").getIconName());
		// P006 is not drawn, because it lies outside the search radius.
		assertNull(MapScreens.marker(mMap, "P006"));
		// the own position marker has no title: a tap on it does nothing
		mMap.performMarkerClick(MapScreens.marker(mMap, null));
		assertNull(mMap.getInfoWindowView());

		mPark.findViewById(R.id.example).performClick();
		GridView legend = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
		// The legend dialog's grid has four entries.
		assertEquals(4, legend.getAdapter().getCount());
	}

	@Test
	public void radiusDialogAndLongPressSearchAgain() throws Exception {
		openAndLocate();
		mPark.findViewById(R.id.radius).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.searchseekbar);
		// Moving the bar to 0 sets the label to 500 m. onStopTrackingTouch is called directly
		// because there is no real touch, and it starts the new search.
		bar.setProgress(0);
		assertEquals("当前半径：500米", ((TextView) dialog.findViewById(R.id.progress)).getText().toString());
		mPark.onStopTrackingTouch(bar);
		assertTrue(MapScreens.waitTitle(mPark, "附近找到3个停车场"));

		// A long press searches around the pressed point instead of the fix, and finds only P005.
		mMap.performMapLongClick(new LatLng(28.1950, 112.9840));
		assertTrue(MapScreens.waitTitle(mPark, "附近找到1个停车场"));
		assertNotNull(MapScreens.marker(mMap, "P005"));
	}

	@Test
	public void listOrdersAndShowPositionOnMap() throws Exception {
		openAndLocate();
		mPark.findViewById(R.id.down).performClick();
		Intent request = shadowOf(mPark).getNextStartedActivityForResult().intent;
		ParkListActivity list = Robolectric.buildActivity(ParkListActivity.class, request).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.park_list_view);
		// Row 0 changes as the list is sorted by distance and then by free spaces.
		assertEquals("湘江中路二段", MapScreens.rowText(rows, 0, R.id.park_address));
		list.findViewById(R.id.park_choose_distance).performClick();
		assertEquals("五一大道与黄兴中路交汇处", MapScreens.rowText(rows, 0, R.id.park_address));
		list.findViewById(R.id.park_choose_unoccupied).performClick();
		assertEquals("解放西路南门口", MapScreens.rowText(rows, 0, R.id.park_address));
		// The row's distance is measured from the fix, in whole metres.
		assertEquals("距离:696米", MapScreens.rowText(rows, 0, R.id.park_distance));

		MapScreens.tapInRow(rows, 0, R.id.park_find_pos);
		// Passes the list's result back to the map, which then opens that car park's info window
		// and centres the camera on it.
		shadowOf(mPark).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("解放西路南门口[余 7]", infoTitle());
		assertEquals(28.1838, mMap.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void infoWindowOpensDetailWhichShowsPositionAndRoute() throws Exception {
		openAndLocate();
		mMap.performMarkerClick(MapScreens.marker(mMap, "P002"));
		// The info-window title is the address followed by the remaining spaces in brackets.
		assertEquals("黄兴中路88号[余 12]", infoTitle());
		mMap.getInfoWindowView().performClick();
		Intent request = shadowOf(mPark).getNextStartedActivityForResult().intent;
		ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class, request).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.park_detail_list_view);
		assertEquals("剩余车位:12", MapScreens.rowText(rows, 0, R.id.park_remaining));
		assertEquals("距离:408米", MapScreens.rowText(rows, 0, R.id.park_distance));

		MapScreens.tapInRow(rows, 0, R.id.park_navigation);
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals(UMORouteActivity.class.getName(), route.getComponent().getClassName());
		// The route runs from your own fix ("start_lat") to the car park ("end_lat").
		assertEquals(28.1885, route.getDoubleExtra("end_lat", 0), 1e-9);
		assertEquals(LAT, route.getDoubleExtra("start_lat", 0), 1e-9);

		// A tap on the map closes the info window, so the "find position" result below must open
		// it again.
		mMap.performMapClick(new LatLng(LAT, LNG));
		assertNull(mMap.getInfoWindowView());
		MapScreens.tapInRow(rows, 0, R.id.park_find_pos);
		assertTrue(detail.isFinishing());
		shadowOf(mPark).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("黄兴中路88号[余 12]", infoTitle());
		assertEquals(112.9738, mMap.getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void laterFixKeepsTheParksAndLocatingSearchesThere() throws Exception {
		openAndLocate();
		// the phone reports a second position a few seconds later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MapScreens.locate(28.1950, 112.9840);
		shadowOf(Looper.getMainLooper()).idle();
		// The second fix does not start a new search; the old markers and title stay.
		assertNotNull(MapScreens.marker(mMap, "P004"));
		assertEquals("附近找到5个停车场", MapScreens.title(mPark));
		mPark.findViewById(R.id.location).performClick();
		// Only the location button searches around the newer fix.
		assertTrue(MapScreens.waitTitle(mPark, "附近找到1个停车场"));
		assertNotNull(MapScreens.marker(mMap, "P005"));
	}
}
