/*
 * Configures the shared map screen for toilets. The constructor sets which list and detail screens
 * to open, the search radius bounds and the legend entries, all before onCreate runs.
 * initMapListener builds a ToiletMapListener whose starting radius is interpolated between those
 * bounds. onCreate relabels the header, shows the menu and down buttons, hides search and
 * registers that listener for map-load events.
 */
package cn.com.dorrario.UMOHN.toilet;

import android.os.Bundle;
import android.view.View;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.common.map.UMOMapActivity;
import cn.com.dorrario.UMOHN.common.map.UMOMapListener;

import java.util.HashMap;

public class ToiletActivity extends UMOMapActivity {
	
	/** constructor */
	public ToiletActivity()
	{
		mListActivityName = "cn.com.dorrario.UMOHN.toilet.ToiletListActivity";
		mDetailName = "cn.com.dorrario.UMOHN.toilet.ToiletDetailActivity";
		maxRadius = 1000;
		minRadius = 500;
		initExampleList();
	}

	private void initExampleList()
	{
		// Legend entries pair each pin drawable with its label, social first and then government,
		// matching the suffixes Toilet picks for types 3001 and 3002.
		HashMap<String, Object> socialItem = new HashMap<String, Object>();
		socialItem.put("icon", R.drawable.toiletpin_social);
		socialItem.put("text", UMOApplication.getInstance().getString(R.string.toilet_social));
		exampleList.add(socialItem);

		HashMap<String, Object> governItem = new HashMap<String, Object>();
		governItem.put("icon", R.drawable.toiletpin_govern);
		governItem.put("text", UMOApplication.getInstance().getString(R.string.toilet_govern));
		exampleList.add(governItem);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextView.setText(getString(R.string.toilet_title));
		mMenuButton.setVisibility(View.VISIBLE);
		mDownButton.setVisibility(View.VISIBLE);
		search.setVisibility(View.GONE);

		/** set map listener */
		aMap.setOnMapLoadedListener((ToiletMapListener)mapListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The down button ignores clicks for one second after every resume. A task on the main
		// thread turns it back on.
		mDownButton.setClickable(false);
		mDownButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				mDownButton.setClickable(true);
			}
		}, 1000);
	}
	
	@Override
	protected UMOMapListener initMapListener() {
		UMOMapListener listener = new ToiletMapListener(this, aMap, mAMapLocManager, mSeekBar);
		listener.setDetailName(mDetailName);
		// Linear interpolation between the bounds: a progressRate of 0 gives 500 and a rate of 1
		// gives 1000.
		listener.radius = ((maxRadius - minRadius) * UMOApplication.progressRate + minRadius);
		return listener;
	}
}
