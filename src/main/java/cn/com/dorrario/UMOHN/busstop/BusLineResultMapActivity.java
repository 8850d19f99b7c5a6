/*
 * Shows a single bus line on an AMap map. The line arrives as a BusLineItem in the launching
 * intent's extras under "busLineItem". onCreate reads it, creates the MapView with the saved state
 * and takes its AMap; init then points the camera at the first station and draws the whole line
 * with a BusLineOverlay. Resume, pause and destroy are passed on to the MapView.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.os.Bundle;
import android.view.View;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.util.MyLog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.overlay.BusLineOverlay;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;

public class BusLineResultMapActivity extends UMOActivity {
	private MapView mapView;
	private AMap aMap;
	private RouteSearch routeSearch;
	private int busMode = 0;
	BusLineItem item;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.busline_result_map);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// If the extras or this key are missing, item stays null and init only logs instead of
        	// drawing.
        	item = (BusLineItem) bundle.get("busLineItem");
        	
        }
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate before getMap is used and before anything is drawn on
        // it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        
        init();
    }
	private void init() {
		mDownButton.setVisibility(View.GONE);
		mTextView.setText("公交线路图");
		mMenuButton.setText("");
		mMenuButton.setVisibility(View.VISIBLE);
		if (item != null) {
			  // Reads station 0 without a size check, so an item with an empty station list throws
			  // here.
			  LatLonPoint start = item.getBusStations().get(0).getLatLonPoint();
			   
			  
			  LatLng  startLatLng = new LatLng(start.getLatitude(), start.getLongitude());
			 
			  // Zoom 13 is only a starting view; zoomToSpan below replaces it once the overlay is
			  // drawn.
			  aMap.moveCamera( CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
			 .target(startLatLng).zoom(13).tilt(0).build())); 
			 
			  MyLog.i(item.getBusLineName());
			  // Clearing first leaves only this line's overlay on the map.
			  aMap.clear();// 清理地图上的所有覆盖物
			  BusLineOverlay busLineOverlay = new BusLineOverlay(this, aMap, item);
			  busLineOverlay.removeFromMap();
			  busLineOverlay.addToMap();
              // Moves the camera so the whole drawn line fits on screen.
              busLineOverlay.zoomToSpan();
         

          
      } else {
           MyLog.i("this item is null");
      } 
		
	}

	// The MapView follows the screen's lifecycle and releases its map when the screen is destroyed.
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
