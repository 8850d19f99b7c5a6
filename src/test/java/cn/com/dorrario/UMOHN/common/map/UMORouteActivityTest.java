/*
 * Opens the route screen with only start and end coordinates, as a car park's navigation button
 * sends it. It waits until a distance appears and checks both the text's form and the markers on
 * the route map.
 */
package cn.com.dorrario.UMOHN.common.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMORouteActivityTest {

	@Test
	public void drivesWithThePathLength() throws Exception {
		// as a car park's "导航" sends it: no mode, so it drives
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UMORouteActivity.class);
		intent.putExtra("start_lat", MapScreens.LAT).putExtra("start_lon", MapScreens.LNG);
		// Both points lie close together, so the route is short.
		intent.putExtra("end_lat", 28.1885).putExtra("end_lon", 112.9738);
		UMORouteActivity route = Robolectric.buildActivity(UMORouteActivity.class, intent).setup().get();
		final TextView distance = (TextView) route.findViewById(R.id.route_distance);
		// The text stays empty until the route result arrives.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return distance.getText().length() > 0;
			}
		}));
		// The text must be "全程" plus a whole number of meters plus "米", with no decimals.
		assertTrue(distance.getText().toString().matches("全程\\d+米"));
		// The route map must show exactly two markers.
		assertEquals(2, MapScreens.map(route, R.id.routemap).getMapScreenMarkers().size());
	}
}
