/*
 * Sets up the shared map screen for parking. It names the list and detail activities, sets a
 * search radius range of 500 to 1000, fills the legend with four occupancy entries and builds a
 * ParkMapListener. In onCreate, mapListener is cast to ParkMapListener so it can receive the
 * map-loaded event; the cast holds when mapListener is the listener that initMapListener builds.
 */
package cn.com.dorrario.UMOHN.park;

import android.os.Bundle;
import android.view.View;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.common.map.UMOMapActivity;
import cn.com.dorrario.UMOHN.common.map.UMOMapListener;

import java.util.HashMap;

/**
 * 车位
 */
public class ParkActivity extends UMOMapActivity {
	public ParkActivity() {
		mListActivityName = "cn.com.dorrario.UMOHN.park.ParkListActivity";
		mDetailName = "cn.com.dorrario.UMOHN.park.ParkDetailActivity";
		// Radius bounds that initMapListener scales between.
		maxRadius = 1000;
		minRadius = 500;
		initExampleList();
	}

	/**
	 * Legend entries are added in the order lot, part, few, fill, each as a map with "icon" and
	 * "text" keys. Strings come from the application instance because an activity is not yet
	 * attached to a context while its constructor runs.
	 */
	private void initExampleList() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.parking_lot);
		map.put("text",
				UMOApplication.getInstance().getString(R.string.parking_lot));
		exampleList.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.parking_part);
		map.put("text",
				UMOApplication.getInstance().getString(R.string.parking_part));
		exampleList.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.parking_few);
		map.put("text",
				UMOApplication.getInstance().getString(R.string.parking_few));
		exampleList.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.parking_fill);
		map.put("text",
				UMOApplication.getInstance().getString(R.string.parking_fill));
		exampleList.add(map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenuButton.setVisibility(View.VISIBLE);
		mDownButton.setVisibility(View.VISIBLE);
		search.setVisibility(View.GONE);
		mTextView.setText(R.string.park_title);
		aMap.setOnMapLoadedListener((ParkMapListener) mapListener);
	}

	protected void onResume() {
		super.onResume();

		// 防止连续点击
		mDownButton.setClickable(false);
		// Disables the down button for 1000 ms after each resume so rapid repeated taps are
		// ignored. The button is turned back on from the main thread.
		mDownButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				mDownButton.setClickable(true);
			}
		}, 1000);
	}

	@Override
	protected UMOMapListener initMapListener() {
		UMOMapListener listener = new ParkMapListener(
				ParkActivity.this, aMap, mAMapLocManager, mSeekBar);
		listener.setDetailName(mDetailName);
		// Maps the shared progress rate onto the radius range: a rate of 0 gives 500 and a rate of
		// 1 gives 1000.
		listener.radius = (maxRadius - minRadius)
				* UMOApplication.progressRate + minRadius;
		return listener;
	}
}
