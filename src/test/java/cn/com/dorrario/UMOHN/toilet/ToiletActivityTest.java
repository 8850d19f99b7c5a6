/*
 * Robolectric tests of the public-toilet screens, driven from the map through the info window, the
 * detail list and the full list, and back again. Robolectric only records the activities a screen
 * starts. So each test builds the next activity from the recorded intent itself and passes the
 * result back with receiveResult, in the same order a real back stack would. The map is read
 * through MapScreens, which is also used to find markers, read list rows and tap views inside
 * rows.
 */
package cn.com.dorrario.UMOHN.toilet;

import static cn.com.dorrario.UMOHN.common.map.MapScreens.LAT;
import static cn.com.dorrario.UMOHN.common.map.MapScreens.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.map.MapScreens;
import com.amap.api.maps.AMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToiletActivityTest {

	/**
	 * Reads the text of the TextView with this id inside view; the cast fails if that id is not a
	 * TextView.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Shared start of both tests. Asserting the boolean from waitTitle makes a test fail here if
	 * the title for three nearby toilets never appears after locating.
	 */
	private static ToiletActivity openAndLocate() throws Exception {
		ToiletActivity toilet = UMOTestServer.openFromMenu(R.id.newmenu_toilet, ToiletActivity.class);
		MapScreens.locate(LAT, LNG);
		assertTrue(MapScreens.waitTitle(toilet, "附近找到3个公共厕所"));
		return toilet;
	}

	@Test
	public void toiletsNearMeDetailListAndBackToMap() throws Exception {
		ToiletActivity toilet = openAndLocate();
		AMap map = MapScreens.map(toilet, R.id.map);

		// Clicking the marker found for "T002" must fill the info window with that toilet's title
		// and content.
		map.performMarkerClick(MapScreens.marker(map, "T002"));
		assertEquals("黄兴路步行街公厕", text(map.getInfoWindowView(), R.id.infotitle));
		assertEquals("黄兴中路步行街中段", text(map.getInfoWindowView(), R.id.infocontent));
		map.getInfoWindowView().performClick();
		// Only the intent is kept, both to build the detail screen and to hand the result back
		// later; receiveResult matches the result to this request by that same intent.
		Intent request = shadowOf(toilet).getNextStartedActivityForResult().intent;
		ToiletDetailActivity detail = Robolectric.buildActivity(ToiletDetailActivity.class, request).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.toilet_detail_list_view);
		// Row 0 is the chosen toilet. Row 1 starts the nearby section, with the heading "查看附近的公厕"
		// and another toilet's title.
		assertEquals("黄兴路步行街公厕", MapScreens.rowText(rows, 0, R.id.toilet_title));
		assertEquals("查看附近的公厕", MapScreens.rowText(rows, 1, R.id.toilet_detail_name));
		assertEquals("坡子街公厕", MapScreens.rowText(rows, 1, R.id.toilet_title));
		MapScreens.tapInRow(rows, 0, R.id.toilet_navigation);
		Intent route = shadowOf(detail).getNextStartedActivity();
		// The route intent must carry mode 2 and the toilet's latitude. Both getters default to 0,
		// so a missing extra fails the test, and the 1e-9 tolerance makes the latitude check
		// effectively exact.
		assertEquals(2, route.getIntExtra("mode", 0));
		assertEquals(28.1870, route.getDoubleExtra("end_lat", 0), 1e-9);

		detail.findViewById(R.id.toilet_detail_bottom).performClick();
		Intent listRequest = shadowOf(detail).getNextStartedActivityForResult().intent;
		ToiletListActivity list = Robolectric.buildActivity(ToiletListActivity.class, listRequest).setup().get();
		ListView listRows = (ListView) list.findViewById(R.id.toilet_list_view);
		// The full list has three rows, the same count the map title reports.
		assertEquals(3, listRows.getAdapter().getCount());
		assertEquals("五一广场公厕", MapScreens.rowText(listRows, 0, R.id.toilet_title));
		MapScreens.tapInRow(listRows, 0, R.id.toilet_find_pos);
		// Results flow back in two steps. The list's result goes to the detail screen, which must
		// then be finishing; the detail screen's own result then goes to the map. There it must
		// move the info window and camera to 五一广场公厕 at latitude 28.1905.
		shadowOf(detail).receiveResult(listRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertTrue(detail.isFinishing());
		shadowOf(toilet).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("五一广场公厕", text(map.getInfoWindowView(), R.id.infotitle));
		assertEquals(28.1905, map.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void rowTappedInTheListIsShownOnTheMap() throws Exception {
		ToiletActivity toilet = openAndLocate();
		AMap map = MapScreens.map(toilet, R.id.map);
		toilet.findViewById(R.id.down).performClick();
		Intent request = shadowOf(toilet).getNextStartedActivityForResult().intent;
		ToiletListActivity list = Robolectric.buildActivity(ToiletListActivity.class, request).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.toilet_list_view);
		// Clicks position 1 with id 1 and a null view, which still calls the list's item click
		// listener.
		rows.performItemClick(null, 1, 1);
		// The result is read only after the back press, so the result in place once the list
		// finishes is what reaches the map.
		list.onBackPressed();
		shadowOf(toilet).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The expected title is read from row 1 itself, so the test does not depend on which
		// toilet the list places second.
		assertEquals(MapScreens.rowText(rows, 1, R.id.toilet_title), text(map.getInfoWindowView(), R.id.infotitle));
	}
}
