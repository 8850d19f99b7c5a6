/*
 * Checks that a map screen shown again still lists its own results after another map screen has
 * opened over it. The car park screen finds 5 sites and is stopped. The toilet screen then opens
 * over it and finds 3, and the car park screen comes back. Its list button must then pass the car
 * park results on, including "P004".
 */
package cn.com.dorrario.UMOHN.common.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.park.ParkActivity;
import cn.com.dorrario.UMOHN.park.ParkListActivity;
import cn.com.dorrario.UMOHN.toilet.ToiletActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UMOMapActivityTest {

	@Test
	public void mapShownAgainListsItsOwnResults() throws Exception {
		ActivityController<ParkActivity> park = UMOTestServer.menuScreen(R.id.newmenu_park, ParkActivity.class);
		MapScreens.locate(MapScreens.LAT, MapScreens.LNG);
		assertTrue(MapScreens.waitTitle(park.get(), "附近找到5个停车场"));
		// a second map screen opens over the car parks, and the user comes back
		park.pause().stop();
		ActivityController<ToiletActivity> toilet = UMOTestServer.menuScreen(R.id.newmenu_toilet, ToiletActivity.class);
		MapScreens.locate(MapScreens.LAT, MapScreens.LNG);
		assertTrue(MapScreens.waitTitle(toilet.get(), "附近找到3个公共厕所"));
		// Following a back navigation, the toilet screen pauses before the car park screen
		// restarts, and is destroyed only after the car park screen resumes.
		toilet.pause();
		park.restart().resume();
		toilet.stop().destroy();

		park.get().findViewById(R.id.down).performClick();
		Intent list = shadowOf(park.get()).getNextStartedActivity();
		assertEquals(ParkListActivity.class.getName(), list.getComponent().getClassName());
		// The map passed to the list is keyed by object id, so "P004" shows it still holds car
		// park results.
		assertTrue(((Map<?, ?>) list.getSerializableExtra("map_objmap")).containsKey("P004"));
	}
}
