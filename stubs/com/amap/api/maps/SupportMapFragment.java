// Stand-in for the AMap SDK's com.amap.api.maps.SupportMapFragment (map renderer not rebuilt): its view is a plain FrameLayout.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private FrameLayout mMapLayout;
	private AMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getMap();
		return mMapLayout;
	}

	public AMap getMap() {
		if (mMap == null) {
			mMapLayout = new FrameLayout(getActivity());
			mMap = new AMap(mMapLayout);
		}
		return mMap;
	}
}
