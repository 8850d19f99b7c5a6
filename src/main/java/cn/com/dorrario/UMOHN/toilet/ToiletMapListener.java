/*
 * Shows public toilets near a chosen point on an AMap map. searchList redraws the map with the
 * own-position marker, an optional search-centre marker and a radius circle, then sends a GET to
 * /toilet/v1/list. The handler built in initHandler parses the reply into Toilet objects and
 * passes them to initList and then showList, which places one marker per toilet using the icons
 * loaded by initBitmap. initHandler must therefore have run before any search, and initBitmap
 * before showList, so the icon lookup has entries to find.
 */
package cn.com.dorrario.UMOHN.toilet;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.SeekBar;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.map.UMOMapActivity;
import cn.com.dorrario.UMOHN.common.map.UMOMapListener;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公厕地图监听器类
 *
 */
public class ToiletMapListener extends UMOMapListener implements
		AMap.OnMapLoadedListener {
	// 公厕列表
	private ArrayList<Toilet> defaultToiletList = new ArrayList<Toilet>();
	/**
	 * Checked by onMapLongClick to choose between moving the own-position marker itself and the
	 * base class behaviour.
	 */
	private boolean mLoadSuccess = false;

	// 构造函数
	public ToiletMapListener(Context mContext, AMap aMap,
							 LocationManagerProxy mAMapLocManager, SeekBar mSeekBar) {
		super(mContext, aMap, mAMapLocManager, mSeekBar);
		width = UMOApplication.getInstance().getWidth();
	}

	@Override
	protected void initHandler() {
		// Both callbacks act only when isExist() returns true.
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (isExist()) {
					// Old results are dropped before parsing. On a parse error the list keeps only
					// the items read before the exception, and initList and showList below still
					// run with them.
					clearList();
					defaultToiletList.clear();
					if (((UMOMapActivity) mContext).isLoad()) {
						try {
							int count = response.getInt("count");
							JSONArray list = response.getJSONArray("list");
							// The loop relies on count rather than list.length(). If count is
							// larger than the array, getJSONObject throws a JSONException and the
							// catch reports -1.
							for (int i = 0; i < count; i++) {
								JSONObject item = list.getJSONObject(i);
								Toilet toilet = new Toilet(mContext,
										item.getString("id"),
										item.getString("address"),
										item.getDouble("latitude"),
										item.getDouble("longitude"),
										item.getDouble("distance"),
										item.getString("title"),
										item.getInt("toiletType"));
								Log.e("UMOtest", "JSONObject Toilet: " + item.getInt("toiletType"));
								defaultToiletList.add(toilet);
							}
							((UMOMapActivity) mContext).showResult(count, 3);
						} catch (Exception e) {
							((UMOMapActivity) mContext).showResult(-1, 3);
							UMOUtil.showToast(mContext,
									mContext.getString(R.string.loading_failed));
							// 错误情况：解析出错
							e.printStackTrace();
						}
					} else {
						if (!((UMOMapActivity) mContext).isLoad()) {
							((UMOMapActivity) mContext).showResult(-2, 3);
						} else {
							((UMOMapActivity) mContext).showResult(-1, 3);
						}
					}
					// 初始化配置
					initList(defaultToiletList);
					// 展示公厕项目
					showList();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
								  JSONObject errorResponse) {
				// A failed request only reports -1; the toilet list is left as it was.
				if (isExist())
					((UMOMapActivity) mContext).showResult(-1, 3);
			}
		};
	}

	@Override
	protected void searchList(LatLng position) {
		// 清空地图上所有已经标注的Marker
		aMap.clear();
		// 显示自己位置
		aMap.addMarker(new MarkerOptions().position(myPosition)
				.anchor(0.5f, 0.913f));
		// 判断首次点击
		if (flag == 0) {
			// The first search uses the inherited zoom value and every later search uses a fixed
			// zoom of 16; flag records that the first search has happened.
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(position).zoom(zoom).tilt(0).build()));
			flag = 1;
		} else
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(position).zoom(16).tilt(0).build()));
		// A second marker with the own-position icon marks the search centre only when it differs
		// from myPosition, so a search at the user's own location shows a single marker.
		if (myPosition.latitude != position.latitude
				|| myPosition.longitude != position.longitude) {
			aMap.addMarker(new MarkerOptions().position(position)
					.icon(myPositionBitmapDescriptor)
					.anchor(0.5f, 0.913f));
		}
		// The scale per pixel is read after the camera move and before zoom(position) and the
		// circle, which is drawn with the inherited radius.
		rate = aMap.getScalePerPixel();
		zoom(position);
		// 实例化圆对象
		aMap.addCircle(new CircleOptions()
				.center(position)
				.radius(radius)
				.strokeWidth(3f)
				.strokeColor(Color.parseColor("#5050ff"))
				.fillColor(Color.parseColor("#6676ffa3")).visible(true));
		// 参数设置
		RequestParams params = new RequestParams();
		// The user's position and the search centre are sent separately, because the centre may be
		// a point other than myPosition, as the check above allows. Values go out as decimal
		// strings.
		params.add("userLatitude", myPosition.latitude + "");
		params.add("userLongitude", myPosition.longitude + "");
		params.add("latitude", position.latitude + "");
		params.add("longitude", position.longitude + "");
		params.add("radius", radius + "");
		// The reply is handled by the handler built in initHandler.
		UMOHttpService.get("/toilet/v1/list", params, jsonHttpResponseHandler);
	}

	/**
	 * 初始化图标
	 */
	@Override
	protected void initBitmap() {
		// The null check makes the resource loading happen once; later calls keep the existing
		// descriptors.
		if (myPositionBitmapDescriptor == null) {
			// 本人图标
			myPositionBitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.me);
			// 公厕图标
			bitmapMap.clear();
			// showList picks icons with bitmapMap.get(toilet.getIconName()). These keys are the only
			// names that lookup can find.
			bitmapMap.put("toiletpin_social", BitmapDescriptorFactory
					.fromResource(R.drawable.toiletpin_social));
			bitmapMap.put("toiletpin_govern", BitmapDescriptorFactory
					.fromResource(R.drawable.toiletpin_govern));
		}
	}

	// 错误处理
	public void doError(String errorCode, String errorMsg) {
		if (errorCode != null) {
			// Integer.parseInt throws NumberFormatException for a non-numeric code; a null code
			// shows nothing.
			int error = Integer.parseInt(errorCode);
			switch (error) {
				// Codes 20301 to 20303 map to messages about the positions and radius that
				// searchList sends; any other number shows a generic toilet error.
				case 20301:
					UMOUtil.showToast(R.string.invalid_userlatitude_or_userlongitude);
					break;
				case 20302:
					UMOUtil.showToast(R.string.invalid_latitude_or_longitude);
					break;
				case 20303:
					UMOUtil.showToast(R.string.invalid_search_radius);
					break;
				default:
					// 未知错误
					UMOUtil.showToast(R.string.unknow_toilet_error);
					break;
			}
		}
	}

	/**
	 * 初始化公厕项目
	 */
	@Override
	protected void showList() {
		// Walks the inherited defaultList and looks each entry up in objMap; the cast assumes
		// every object stored there is a Toilet.
		int count = defaultList.size();
		for (int i = 0; i < count; i++) {
			Toilet toilet = (Toilet) objMap.get(defaultList.get(i));
			// The marker title carries the toilet id and the snippet its title; markerMap is keyed
			// by the same id.
			MarkerOptions markerOptions = new MarkerOptions()
					.icon(bitmapMap.get(toilet.getIconName()))
					.position(new LatLng(toilet.getLatitude(), toilet.getLongitude()))
					.title(toilet.getId()).snippet(toilet.getTitle())
					.anchor(0.5f, 0.913f);
			Marker marker = aMap.addMarker(markerOptions);
			markerMap.put(toilet.getId(), marker);
		}
	}

	@Override
	public void onMapLoaded() {
		// Once the map has loaded, the scale is read and zoom is applied around the user's
		// position.
		rate = aMap.getScalePerPixel();
		Log.e("rate", "" + rate);
		zoom(getMyPosition());
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// When mLoadSuccess is true, the long-pressed point replaces the own-position marker and
		// the camera animates there over 1000 ms at zoom 16; otherwise the base class handles the
		// press.
		if (mLoadSuccess) {
			myPositionMarker.remove();
			aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition.Builder()
									.target(point).zoom(16).tilt(0).build()), 1000,
					null);
			myPositionMarker = aMap.addMarker(new MarkerOptions().position(
					point).icon(myPositionBitmapDescriptor).anchor(0.5f,
					0.913f));
		} else {
			super.onMapLongClick(point);
		}
	}

	@Override
	protected void searchList(LatLng point, boolean containNearbyItem) {
		// With containNearbyItem the full search and request run. Without it, the map is cleared
		// and only a marker is placed at the point, and no request is sent.
		if (containNearbyItem) {
			// 根据经纬度去寻找附近的公厕
			searchList(point);
		} else {
			// 清空地图上所有已经标注的Marker
			aMap.clear();
			aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition.Builder()
									.target(point).zoom(16).tilt(0).build()), 1000,
					null);
			myPositionMarker = aMap.addMarker(new MarkerOptions().position(
					point).icon(myPositionBitmapDescriptor).anchor(0.5f,
					0.913f));
		}
	}
}
