/*
 * Handles the shared map behaviour for screens that show search results as markers around a centre
 * point. It registers itself as the map's click, long-click, marker and info-window listener.
 * Result objects are kept in objMap by id, and defaultList keeps their order. Searching and
 * drawing are left to subclasses through the abstract hooks. A long press records the point and
 * calls searchList, while an info-window click packs the tapped object, a companion object and the
 * start position into an Intent for the activity named by detailName. addCircle2Map redraws the
 * position markers and the search circle, and zoom picks a camera level so the circle fits the
 * screen width.
 */
package cn.com.dorrario.UMOHN.common.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.amenity.Amenity;
import cn.com.dorrario.UMOHN.amenity.AmenityActivity;
import cn.com.dorrario.UMOHN.busstop.Busstop;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpTask;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.park.Park;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class UMOMapListener implements AMap.OnMapClickListener, AMap.OnMapLongClickListener,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {
	protected ArrayList<String> defaultList = new ArrayList<String>();// 存储默认显示的label
	private String detailName;
	protected ArrayList<String> distanceList = new ArrayList<String>();// 存储propertyNumber之间的距离,升序
	protected ArrayList<String> unoccupiedlist = new ArrayList<String>();// 存储未被占用的停车场的label
	/**
	 * Keys are object ids, and every lookup goes through marker.getTitle(), so a marker's title
	 * must equal its object's id for its info window and detail screen to find the object.
	 */
	protected HashMap<String, MarkerObject> objMap = new HashMap<String, MarkerObject>();// 存储标签信息的关联map
	/**
	 * Maps an object id to its marker; showInfoWindow reads it and clearList empties it.
	 */
	protected HashMap<String, Marker> markerMap = new HashMap<String, Marker>();
	/**
	 * Passed as the radius of the drawn circle, which AMap takes in metres, and compared as radius
	 * * 2 against the screen width in zoom.
	 */
	public double radius;
	protected Handler handler;
	protected int width;// 屏幕绘图宽度
	protected float rate;// 当前地图比例尺
	protected float zoom = 16; // 当前放大倍数
	protected int flag = 0;// 控制第一次进入页面时画圈操作
	protected HashMap<String, BitmapDescriptor> bitmapMap = new HashMap<String, BitmapDescriptor>();
	protected AMap aMap;
	protected LatLng myPosition;// 我的位置
	private LatLng targetPosition;// 长按处的位置
	protected BitmapDescriptor myPositionBitmapDescriptor;
	protected Context mContext;
	protected Marker myPositionMarker;
	private UMOHttpTask mTask;
	protected UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private Marker showMarker;
	private String showMarkerId;
	private SeekBar mSeekBar;

	public UMOMapListener(Context context, AMap amap, LocationManagerProxy locationManager, SeekBar seekBar) {
		this.mContext = context;
		this.aMap = amap;
		this.mSeekBar = seekBar;
		// Interpolates between the activity's bounds, for example min 500, max 2000 and
		// progressRate 0.5 give 500 + 1500 * 0.5 = 1250; the context must be a UMOMapActivity or
		// this cast throws.
		radius = ((UMOMapActivity) mContext).minRadius
				+ (((UMOMapActivity) mContext).maxRadius - ((UMOMapActivity) mContext).minRadius)
				* UMOApplication.progressRate;

		// initHandler is the subclass hook and runs here during construction, after the map
		// listeners are in place.
		initMap();
		initHandler();
	}

	// ================================== Get&Set
	// ======================================

	public String getDetailName() {
		return detailName;
	}

	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}

	public UMOHttpTask getmTask() {
		return mTask;
	}

	public void setmTask(UMOHttpTask mTask) {
		this.mTask = mTask;
	}

	public LatLng getTargetPosition() {
		return targetPosition;
	}

	public void setTargetPosition(LatLng targetPosition) {
		this.targetPosition = targetPosition;
	}

	public ArrayList<String> getDefaultList() {
		return defaultList;
	}

	public void setDefaultList(ArrayList<String> defaultList) {
		this.defaultList = defaultList;
	}

	public ArrayList<String> getDistanceList() {
		return distanceList;
	}

	public void setDistanceList(ArrayList<String> distanceList) {
		this.distanceList = distanceList;
	}

	public ArrayList<String> getUnoccupiedlist() {
		return unoccupiedlist;
	}

	public void setUnoccupiedlist(ArrayList<String> unoccupiedlist) {
		this.unoccupiedlist = unoccupiedlist;
	}

	public HashMap<String, MarkerObject> getObjMap() {
		return objMap;
	}

	public void setObjMap(HashMap<String, MarkerObject> objMap) {
		this.objMap = objMap;
	}

	public LatLng getMyPosition() {
		return myPosition;
	}

	public void setMyPosition(LatLng myPosition) {
		this.myPosition = myPosition;
	}

	// ================================== Other Methods
	// ======================================

	private void initMap() {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapLongClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.getUiSettings().setCompassEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setLogoPosition(2);

		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			// Returning null leaves the window frame to the map, which then asks getInfoContents
			// for the inner view.
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View infoWindow = null;

				// The own-position marker gets no custom view; any other marker is looked up by
				// its title.
				if (!marker.equals(myPositionMarker)) {
					MarkerObject markerObj = objMap.get(marker.getTitle());
					if (markerObj instanceof Busstop) {
						infoWindow = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bus_infowindow_layout,
								null);

						TextView name = (TextView) infoWindow.findViewById(R.id.name);
						TextView address = (TextView) infoWindow.findViewById(R.id.address);
						TextView phone = (TextView) infoWindow.findViewById(R.id.phone);
						TextView openTime = (TextView) infoWindow.findViewById(R.id.openTime);
						phone.setVisibility(View.GONE);
						openTime.setVisibility(View.GONE);

						// Type 3002 shows the name with a suffix and the distance, and every other
						// bus stop type shows its lines under the departure view instead of the
						// address.
						if (((Busstop) markerObj).getType() == 3002) {
							name.setText(((Busstop) markerObj).getBusstopname() + "租车点");
							address.setText("距离当前位置: " + ((Busstop) markerObj).getDistance() + " 米");
						} else {
							TextView departure = (TextView) infoWindow.findViewById(R.id.departure);
							departure.setVisibility(View.VISIBLE);
							name.setText(((Busstop) markerObj).getBusstopname() + "公交站");
							address.setVisibility(View.GONE);
							phone.setVisibility(View.GONE);
							openTime.setVisibility(View.GONE);
							departure.setText("车次: " + ((Busstop) markerObj).getLines());
						}
					} else {
						// Any object that is not a Busstop uses the shared layout, with the
						// marker's snippet as the title.
						infoWindow = ((Activity) mContext).getLayoutInflater().inflate(
								R.layout.park_infowindow_layout, null);

						TextView title = (TextView) infoWindow.findViewById(R.id.infotitle);
						TextView content = (TextView) infoWindow.findViewById(R.id.infocontent);

						// 如果是停车场，取消显示地址
						if (markerObj instanceof Park) {
							content.setVisibility(View.GONE);
						} else {
							content.setText(markerObj.address);
						}
						title.setText(marker.getSnippet());
					}
				}
				return infoWindow;
			}
		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// With no detailName set, info-window clicks do nothing, and a class name that cannot be
		// loaded is only printed, so no screen opens.
		if (detailName != null) {
			Intent intent;
			try {
				intent = new Intent(mContext, Class.forName(detailName));
				MarkerObject curObj = objMap.get(marker.getTitle());
				intent.putExtra("cur_obj", curObj);
				// 第一家
				intent.putExtra("lucky_obj", objMap.get(defaultList.get(0)));
				// 其他
				if (defaultList.size() > 1) {
					// Each default entry other than the tapped one overwrites the same "lucky_obj"
					// extra, so the last such entry wins. For example, with defaultList [a, b, c],
					// tapping b sends c and tapping c sends b. defaultList must not be empty
					// because of the get(0) above.
					for (int i = 0; i < defaultList.size(); i++) {
						if (!marker.getTitle().equals(defaultList.get(i))) {
							// For an AmenityActivity whose category is not 1000, only entries of
							// that category replace the extra, and the category and number are
							// also passed on.
							if (mContext instanceof AmenityActivity
									&& ((AmenityActivity) mContext).mCategory != 1000) {
								Amenity amenity = (Amenity) objMap.get(defaultList.get(i));
								if (amenity.getCategory() == ((AmenityActivity) mContext).mCategory) {
									intent.putExtra("lucky_obj", amenity);
								}
								intent.putExtra("mCategory", ((AmenityActivity) mContext).mCategory);
								intent.putExtra("mNumber", ((AmenityActivity) mContext).mNumber);
							} else {
								intent.putExtra("lucky_obj", objMap.get(defaultList.get(i)));
							}
						}
					}
				}

				// myPosition must be set before an info window is clicked.
				intent.putExtra("start_lat", myPosition.latitude);
				intent.putExtra("start_lon", myPosition.longitude);
				intent.putExtra("map_zoom", aMap.getCameraPosition().zoom);
				((UMOMapActivity) mContext).startActivityForResult(intent, 0);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The marker is remembered even when its object is missing, so a later map click still
		// hides it; returning true stops the map's own marker-click handling.
		showMarker = marker;
		MarkerObject markerObj = objMap.get(marker.getTitle());
		if (markerObj == null) {
			return true;
		}
		this.showMarkerId = markerObj.getId();
		marker.showInfoWindow();
		return true;
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// The loading flag blocks a second search while one is running; it is raised here before
		// searchList and this class does not lower it.
		if (((UMOMapActivity) mContext).isLoad()) {
			UMOUtil.showToast(R.string.waiting);
			return;
		}
		((UMOMapActivity) mContext).setIsLoad(true);
		((UMOMapActivity) mContext).showLoad();
		this.targetPosition = point;
		searchList(point);
	}

	@Override
	public void onMapClick(LatLng point) {
		// showMarker stays set after hiding, so only the id marks that no window is open.
		if (showMarker != null) {
			showMarker.hideInfoWindow();
			this.showMarkerId = null;
		}

		if (mSeekBar != null && mSeekBar.isShown()) {
			mSeekBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Empties the five result collections together so ids, markers and objects stay in step;
	 * bitmapMap and the map overlays are untouched.
	 */
	public void clearList() {
		defaultList.clear();
		unoccupiedlist.clear();
		distanceList.clear();
		objMap.clear();
		markerMap.clear();
	}

	/**
	 * Appends without clearing, so call clearList first; the input order becomes defaultList
	 * order, and a repeated id is listed twice while objMap keeps the later object.
	 */
	public void initList(ArrayList<? extends MarkerObject> defaultObjList) {
		int defaultSize = defaultObjList.size();
		MarkerObject markerObj;

		for (int i = 0; i < defaultSize; i++) {
			markerObj = defaultObjList.get(i);
			objMap.put(markerObj.getId(), markerObj);
			defaultList.add(markerObj.getId());
		}
	}

	/**
	 * clickId must be a key of markerMap, otherwise the lookup returns null and showInfoWindow
	 * throws.
	 */
	public void showInfoWindow(String clickId) {
		Marker clickMarker = markerMap.get(clickId);
		clickMarker.showInfoWindow();
		showMarker = clickMarker;
	}

	public String getShowMarkerId() {
		return showMarkerId;
	}

	public void setShowMarkerId(String showMarkerId) {
		this.showMarkerId = showMarkerId;
	}

	public void showMyPosition(LatLng currentPosition) {
		// 地图每次刷新都需要显示我的位置
		aMap.addMarker(new MarkerOptions().position(myPosition));
		// 如果和currentPosition不是一个位置，显示currentPosition
		if (!(myPosition.latitude == currentPosition.latitude && myPosition.longitude == currentPosition.longitude)) {
			// The second marker is drawn only when the coordinates differ exactly, compared as
			// doubles.
			aMap.addMarker(new MarkerOptions().position(currentPosition).icon(myPositionBitmapDescriptor)
					.anchor(0.5f, 0.913f));
		}
	}

	// 根据屏幕分辨率选择最合适的缩放比例，使屏幕宽度值等于圆直径。
	protected void zoom(LatLng currentPosition) {
		// The search always starts from zoom 16 and its fixed scale, so the result depends only on
		// width and radius; width must be positive for the loops below to end.
		zoom = 16;
		rate = 1.4417906f;// zoom=16 时的地图比例尺

		if (Float.isNaN(rate)) {
			return;
		}
		int count = 0;
		// The screen already spans more than the diameter, so the rate is stepped down in quarter
		// steps, each step size halved after every two steps, until the span fits. For example,
		// with width 1080 and radius 500 the spans are 1557, 1168 and 779, so count becomes 2.
		if (width * rate > radius * 2) {// 如果屏幕宽度（像素）值*rate 大于圆的直径，需要缩小地图。
			if (zoom % 1 >= 0.0001) {// 非整数缩放级别时先调整半级
				rate = rate * 4 / 3;
				zoom -= 0.5f;
			}

			float rateTemp = rate / 4;// 用于调整rate的临时变量
			float fitRate = rate;// 最后一个仍大于直径的比例尺
			while (width * rate > radius * 2) {
				fitRate = rate;
				rate -= rateTemp;
				count++;
				if (count % 2 == 0) {
					rateTemp /= 2;
				}
			}

			// In that example, zoom becomes 16 + (2 - 1) * 0.5 = 16.5, and fitRate is the last
			// rate whose span was still wider than the diameter (1168 versus 1000).
			zoom += (count - 1) * 0.5f;

			// When the screen is more than 20% wider than the circle at that scale, the map zooms
			// in a little further.
			if (width * fitRate > radius * 2 * 1.2) {
				zoom += 0.2;
			}
		} else {
			if (zoom % 1 >= 0.0001) {// 非整数缩放级别时先调整半级
				rate = rate * 2 / 3;
				zoom += 0.5f;
			}

			// Here the circle is at least as wide as the screen, so the rate grows in steps
			// starting at half its value, doubled after every two steps. For example, with width
			// 1080 and radius 1000 the first step gives a span of 2336 against 2000, so count is 1
			// and zoom becomes 15.5.
			float rateTemp = rate / 2;// 用于调整rate的临时变量
			while (width * rate <= radius * 2) {
				rate += rateTemp;
				count++;
				if (count % 2 == 0) {
					rateTemp *= 2;
				}
			}

			zoom -= count * 0.5f;

			if (width * rate > radius * 2 * 1.2) {
				zoom += 0.2;
			}
		}
		Log.d("zoom=", "" + zoom);

		// Centres on the given point at the computed level with no tilt, replacing whatever camera
		// move came before.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(currentPosition)
				.zoom(zoom).tilt(0).build()));

	}

	// 画圈 并控制地图放大操作
	protected void addCircle2Map(LatLng currentPosition) {
		// Removes every overlay, including earlier markers and circles, so both position markers
		// are added again below.
		aMap.clear();
		// 地图每次刷新都需要显示我的位置
		aMap.addMarker(new MarkerOptions().position(myPosition).anchor(0.5f, 0.913f));
		// Only the first call after construction uses the current zoom field, and later calls
		// reset to 16 first.
		if (flag == 0) {
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(currentPosition)
					.zoom(zoom).tilt(0).build()));
			flag = 1;
		} else {
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(currentPosition)
					.zoom(16).tilt(0).build()));
		}
		// 如果和currentPosition不是一个位置，显示currentPosition
		if (!(myPosition.latitude == currentPosition.latitude && myPosition.longitude == currentPosition.longitude)) {
			aMap.addMarker(new MarkerOptions().position(currentPosition).icon(myPositionBitmapDescriptor)
					.anchor(0.5f, 0.913f));
		}

		// Runs after the first camera move, so its computed level is the one left on screen.
		zoom(currentPosition);
		aMap.addCircle(new CircleOptions().center(currentPosition).radius(radius).strokeWidth(3)
				.strokeColor(Color.parseColor("#5050ff")).fillColor(Color.parseColor("#6676ffa3")).visible(true));
	}

	// ================================== Abstract Methods
	// ======================================

	/**
	 * 初始化Handler
	 */
	protected abstract void initHandler();

	/**
	 * 初始化Marker图标
	 */
	protected abstract void initBitmap();

	/**
	 * 查找数据列表
	 * 
	 * @param position
	 */
	protected abstract void searchList(LatLng position);

	/**
	 * 根据需要，显示地图上的标签
	 */
	protected abstract void showList();

	/**
	 * 查找数据列表
	 * 
	 * @param position
	 * @param flag
	 */
	protected abstract void searchList(LatLng position, boolean flag);

}
