/*
 * Helpers shared by the map screen tests. locate pushes a GPS fix to the location manager. map,
 * title and marker read state from a screen's map fragment and title bar. waitTitle idles until
 * the title shows a given text, and rowText and tapInRow build a list row fresh from its adapter.
 */
package cn.com.dorrario.UMOHN.common.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import java.util.concurrent.Callable;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the map screen tests: set a location fix, look at the map.
 */
public class MapScreens {

	/**
	 * The fix the map tests share; the route test starts from it too.
	 */
	public static final double LAT = 28.19;
	public static final double LNG = 112.97;

	/** A location fix from the device, as Android's LocationManager gives it. */
	public static void locate(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is stamped with the current wall-clock time and elapsed-realtime nanos, not left
		// with zero times.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
	}

	public static AMap map(FragmentActivity activity, int id) {
		// Looks the fragment up by its layout id; a different fragment under that id throws
		// ClassCastException.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
	}

	public static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.map_head_title)).getText().toString();
	}

	/** Idles until the map's title reads the given text. */
	public static boolean waitTitle(final Activity activity, final String text) throws Exception {
		// Returns false on timeout rather than throwing, so callers wrap it in assertTrue.
		return UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(title(activity));
			}
		});
	}

	/** The marker with this title (object id). */
	public static Marker marker(AMap map, String title) {
		for (Marker m : map.getMapScreenMarkers()) {
			// A null title matches the first marker whose title is also null; if nothing matches,
			// the result is null.
			if (title == null ? m.getTitle() == null : title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	/** The text of a view in one row of a list, as the list draws it. */
	public static String rowText(ListView list, int row, int viewId) {
		// Builds a new row with no view to recycle, so it shows exactly what the adapter binds for
		// that position.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(viewId)).getText().toString();
	}

	/** Taps a view in one row of a list. */
	public static void tapInRow(ListView list, int row, int viewId) {
		list.getAdapter().getView(row, null, list).findViewById(viewId).performClick();
	}
}
