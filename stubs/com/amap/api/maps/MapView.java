// Stand-in for the AMap SDK's com.amap.api.maps.MapView (map renderer not rebuilt): a plain FrameLayout holding the map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private AMap mMap;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The real view starts its renderer here; there is none to start. */
	public void onCreate(Bundle savedInstanceState) {
	}

	/** The real view resumes, pauses and releases its renderer in these; there is none. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		if (mMap == null) {
			mMap = new AMap(this);
		}
		return mMap;
	}
}
