/*
 * Shows a driving or walking route between two points passed in the launching Intent, and lets the
 * user switch between the two modes. onCreate reads the coordinates and mode and builds the shared
 * FromAndTo. init then sets up the map and starts the first asynchronous search, and each button
 * press that changes mode starts a new one. The RouteSearch callbacks clear the map, draw the
 * first returned path and show its length, or show a toast for an empty result or an error code.
 */
package cn.com.dorrario.UMOHN.common.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;

public class UMORouteActivity extends UMOActivity implements View.OnClickListener, AMap.OnMapLoadedListener,
		RouteSearch.OnRouteSearchListener {
	public static final String TAG = "cn.com.dorrario.UMOHN.park.ParkRouteActivity";
	// 数据
	public static final int DRIVINGDEFAULT = 1;// 默认的驾车路线
	public static final int WALKDEFAULT = 2;// 默认的走路
	private int mode;// 当前方式

	private TextView mDistanceTextView;
	private Button mCarButton;
	private Button mWalkButton;

	private AMap aMap;
	private SupportMapFragment mapView;
	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;
	private WalkRouteResult walkRouteResult;
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	private LatLng start = null;
	private LatLng end = null;
	/**
	 * Built once from the Intent coordinates and reused by every query, so switching modes always
	 * searches the same two points.
	 */
	private RouteSearch.FromAndTo fromAndTo;
	private String destination;
	private int startPointIcon;
	private int endPointIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.umo_map_routeactivity_layout);
		Intent intent = getIntent();
		destination = intent.getStringExtra("destination");
		double start_lat = intent.getDoubleExtra("start_lat", 0);
		double start_lon = intent.getDoubleExtra("start_lon", 0);
		startPointIcon = intent.getIntExtra("start_icon", 0);
		double end_lat = intent.getDoubleExtra("end_lat", 0);
		double end_lon = intent.getDoubleExtra("end_lon", 0);
		endPointIcon = intent.getIntExtra("end_icon", 0);
		// A missing mode extra means driving and an explicit 0 means walking; any other value is
		// kept and treated as walking by the button and search choice.
		mode = intent.getIntExtra("mode", DRIVINGDEFAULT);
		if (mode == 0) {
			mode = WALKDEFAULT;
		}

		startPoint = new LatLonPoint(start_lat, start_lon);
		endPoint = new LatLonPoint(end_lat, end_lon);
		start = new LatLng(start_lat, start_lon);
		end = new LatLng(end_lat, end_lon);
		fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

		initView();
		init();
	}

	private void initView() {
		mCarButton = (Button) findViewById(R.id.route_car);
		mWalkButton = (Button) findViewById(R.id.route_walk);
		mDistanceTextView = (TextView) findViewById(R.id.route_distance);

		// The menu button acts as the back control here: its text is cleared and a click finishes
		// the activity.
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setOnClickListener(this);
		mMenuButton.setText("");
		if (mode == DRIVINGDEFAULT) {
			mCarButton.setBackgroundResource(R.drawable.mode_driving_on);
			mWalkButton.setBackgroundResource(R.drawable.mode_walk_off);
		} else {
			mCarButton.setBackgroundResource(R.drawable.mode_driving_off);
			mWalkButton.setBackgroundResource(R.drawable.mode_walk_on);
		}

		mDownButton.setOnClickListener(this);
		mCarButton.setOnClickListener(this);
		mWalkButton.setOnClickListener(this);
		mTextView.setText(getString(R.string.route));
	}

	/**
	 * 初始化AMap对象
	 * */
	private void init() {
		// The map is taken from the layout's fragment, and its settings and load listener are
		// applied only when checkReady accepts it.
		if (aMap == null) {
			mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.routemap);
			aMap = mapView.getMap();
			if (UMOUtil.checkReady(this, aMap)) {
				aMap.getUiSettings().setCompassEnabled(false);
				aMap.getUiSettings().setRotateGesturesEnabled(false);
				aMap.getUiSettings().setZoomControlsEnabled(false);
				aMap.setOnMapLoadedListener(this);
			}
		}

		// The first search starts right away when the map is ready, and its callbacks draw on aMap.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

		if (mode == DRIVINGDEFAULT) {
			searchDrivingRouteResult(startPoint, endPoint);
		} else {
			searchWalkRouteResult(startPoint, endPoint);
		}
	}

	/**
	 * 开车路线搜索
	 * */
	private void searchDrivingRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Without a ready map there is nothing to draw the route on, so no search is started.
		if (!UMOUtil.checkReady(this, aMap)) {
			return;
		}
		showProgress();
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0,
				null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	/**
	 * 步行路线搜索
	 * */
	private void searchWalkRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Without a ready map there is nothing to draw the route on, so no search is started.
		if (!UMOUtil.checkReady(this, aMap)) {
			return;
		}
		showProgress();
		RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
		routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
	}

	/**
	 * Pressing the button of the mode already shown does nothing, so no duplicate search starts.
	 */
	@Override
	public void onClick(View view) {
		if (view == mMenuButton) {
			this.finish();
		} else if (view == mCarButton) {
			if (mode != DRIVINGDEFAULT) {
				mode = DRIVINGDEFAULT;
				mCarButton.setBackgroundResource(R.drawable.mode_driving_on);
				mWalkButton.setBackgroundResource(R.drawable.mode_walk_off);
				searchDrivingRouteResult(startPoint, endPoint);
			}
		} else if (view == mWalkButton) {
			if (mode != WALKDEFAULT) {
				mode = WALKDEFAULT;
				mCarButton.setBackgroundResource(R.drawable.mode_driving_off);
				mWalkButton.setBackgroundResource(R.drawable.mode_walk_on);
				searchWalkRouteResult(startPoint, endPoint);
			}
		}
	}

	@Override
	public void onMapLoaded() {
		// Frames both end points with a 20 pixel margin; a route drawn later moves the camera
		// again through zoomToSpan.
		LatLngBounds bounds = new LatLngBounds.Builder().include(start).include(end).build();
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map fragment's state is saved with the activity's.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Bus route results are ignored.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// 暂时没有实现公交路线查询部分

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		hideProgress();
		// rCode 0 counts as success and 27 and 32 get their own messages, while every other code
		// shows the generic error.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				driveRouteResult = result;
				// Only the first returned path is drawn, after the map is cleared so an earlier
				// route of the other mode disappears.
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath,
						driveRouteResult.getStartPos(), driveRouteResult.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();

				// The distance is rounded to whole metres, for example 1234.6 shows as 1235.
				mDistanceTextView.setText("全程" + Math.round(drivePath.getDistance()) + "米");
			} else {
				UMOUtil.showToast(R.string.no_result);
			}
		} else if (rCode == 27) {
			UMOUtil.showToast(R.string.error_network);
		} else if (rCode == 32) {
			UMOUtil.showToast(R.string.error_key);
		} else {
			UMOUtil.showToast(R.string.error_other);
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Mirrors the driving callback: the progress indicator is hidden first on every outcome,
		// then the first walking path is drawn and its rounded length shown.
		hideProgress();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath,
						walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();

				mDistanceTextView.setText("全程" + Math.round(walkPath.getDistance()) + "米");
			} else {
				UMOUtil.showToast(R.string.no_result);
			}
		} else if (rCode == 27) {
			UMOUtil.showToast(R.string.error_network);
		} else if (rCode == 32) {
			UMOUtil.showToast(R.string.error_key);
		} else {
			UMOUtil.showToast(R.string.error_other);
		}
	}
}
