/*
 * Map listener for the bike screen: it fetches stops around a point from the bus list service,
 * keeps only bike stops and draws them as markers. searchList skips the request when the point
 * equals the last one and only refilters; otherwise it records the point, draws the search circle
 * and sends a GET whose success handler rebuilds defaultBusstopList. Display always goes through
 * getShowMarkerList, initList and showList, with isReloadData choosing the filter: distance
 * against radius after a fetch, or category and text after a dialog search. searchType and
 * searchText are shared by that filter, the MarkerFilter accessors and the count message in
 * showList.
 */
package cn.com.dorrario.UMOHN.bicycling;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.busstop.Busstop;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.map.MarkerFilter;
import cn.com.dorrario.UMOHN.common.map.MarkerObject;
import cn.com.dorrario.UMOHN.common.map.UMOMapActivity;
import cn.com.dorrario.UMOHN.common.map.UMOMapListener;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BicyclingMapListener extends UMOMapListener implements
		MarkerFilter, AMap.OnMapLoadedListener {
	/**
	 * 所有的站点列表
	 */
	private ArrayList<Busstop> defaultBusstopList = new ArrayList<Busstop>();

	public ArrayList<Busstop> getDefaultBusstopList() {
		return defaultBusstopList;
	}

	public void setDefaultBusstopList(ArrayList<Busstop> defaultBusstopList) {
		this.defaultBusstopList = defaultBusstopList;
	}

	/**
	 * 如果当前查找的经纬度与上次所查的相同，则不进行服务请求
	 */
	private LatLng mRePosition = new LatLng(0, 0);

	/**
	 * Remembers the point of the last request so that searchList can skip an identical one;
	 * onFailure resets it to (0, 0) so the same point is requested again.
	 */
	public void setmRePosition(LatLng mRePosition) {
		this.mRePosition = mRePosition.clone();
	}

	public boolean isLastPosition(LatLng latlng) {
		return mRePosition.equals(latlng);
	}

	/**
	 * 所有搜索时设置的参数，包括公共自行车类别,点。
	 */
	public static final int DefaultCategory = 0;
	/**
	 * 0 means any type in getShowMarkerList; any other value must equal a stop's type for the stop
	 * to be kept.
	 */
	private int searchType = DefaultCategory;
	/**
	 * Empty text matches every stop; otherwise the text must occur in the stop's name or address.
	 */
	private String searchText = "";

	@Override
	protected void initHandler() {

		/**
		 * 初始化JSON字符串请求处理器 jsonHttpResponseHandler
		 */
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(
				(BicyclingActivity) mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!isExist())
					return;

				// Old markers and the previous result are cleared before parsing, so each response
				// replaces the earlier stops instead of adding to them.
				clearList();
				// 清空上一次的返回结果
				defaultBusstopList.clear();

				if (((UMOMapActivity) mContext).isLoad()) {
					try {
						int count = response.getInt("count");
						JSONArray array = response.getJSONArray("list");

						// The loop runs to the count field, not to the array length; a count
						// larger than the list makes getJSONObject throw into the catch below.
						for (int i = 0; i < count; i++) {
							JSONObject busstopObj = array.getJSONObject(i);

							int type = busstopObj.optInt("type");

							// Only objects that carry a type equal to Busstop.TYPE_BIKE become
							// stops. phone is optional and falls back to an empty string, while
							// every other field is required and a missing one throws.
							if (busstopObj.toString().contains("type")
									&& type == Busstop.TYPE_BIKE) {

								Busstop busstop = new Busstop(
										busstopObj.getString("id"),
										busstopObj.getString("busstopname"),
										busstopObj.getString("address"),
										busstopObj.getDouble("latitude"),
										busstopObj.getDouble("longitude"),
										busstopObj.getDouble("distance"),
										busstopObj.toString().contains("phone") ? busstopObj
												.getString("phone") : "",
										busstopObj.getString("servicetime"));

								busstop.setType(busstopObj.getInt("type"));

								defaultBusstopList.add(busstop);
							}
						}
					} catch (Exception e) {
						((UMOMapActivity) mContext).showResult(-1, 5);
						UMOUtil.showToast(mContext,
								mContext.getString(R.string.loading_failed));
						e.printStackTrace();
					}
				} else if (!((UMOMapActivity) mContext).isLoad()) {
					((UMOMapActivity) mContext).showResult(-2, 5);
				} else {
					((UMOMapActivity) mContext).showResult(-1, 5);
				}

				// After a fetch the stored stops are filtered only by distance against the current
				// radius.
				initList(getShowMarkerList(true));

				showList();
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable,
					JSONObject errorResponse) {
				if (isExist()) {
					// Forgets the point, so that a search of the same point asks again.
					setmRePosition(new LatLng(0, 0));
					((UMOMapActivity) mContext).showResult(-1, 5);
				}
			}
		};
	}

	/**
	 * 通过 bus/v1/list 接口查询站点，接口参数：userLatitude、userLongitude、
	 * latitude、longitude、radius。
	 *
	 * 返回结果需要手动过滤，只保留 type 为 3002 的站点，返回参数如下 id
	 * busstopname address latitude longitude type servicetime distance
	 *
	 * @param latlng
	 *            查找位置
	 */
	protected void searchList(final LatLng latlng) {
		// A repeated point reuses the stored result and only refilters by radius, without a
		// network request.
		if (isLastPosition(latlng)) {
			refreshBusstopMap(true);
		} else {
			// A new point resets the category, so showList reports the new count with its default
			// message rather than the category one.
			searchType = DefaultCategory;
			// 更新查找经纬度数据
			setmRePosition(latlng);
			super.addCircle2Map(latlng);

			RequestParams params = new RequestParams();
			// The user's position and the search point are sent separately; the distance field of
			// each returned stop is what getShowMarkerList(true) compares with radius.
			params.add("userLatitude", myPosition.latitude + "");
			params.add("userLongitude", myPosition.longitude + "");

			params.add("latitude", latlng.latitude + "");
			params.add("longitude", latlng.longitude + "");
			// Double.MAX_VALUE is sent as the string 1.7976931348623157E308, so the request sets
			// no practical radius limit and the cut to radius happens on the client.
			params.add("radius", Double.MAX_VALUE + "");

			// 发送服务请求
			UMOHttpService.get("/bus/v1/list", params,
					jsonHttpResponseHandler);
		}
	}

	protected void initBitmap() {
		// Icons load only while myPositionBitmapDescriptor is still null. The bitmapMap key must
		// equal the name Busstop.getIconName() gives for bike stops, because showList looks icons
		// up by that name.
		if (myPositionBitmapDescriptor == null) {
			myPositionBitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.me);

			// 移除上一次加载的所有图标资源
			bitmapMap.clear();

			bitmapMap.put("bus_bikestop",
					BitmapDescriptorFactory
							.fromResource(R.drawable.bus_bikestop));

		}
	}

	public BicyclingMapListener(Context mContext, AMap aMap,
			LocationManagerProxy mAMapLocManager, SeekBar mSeekBar) {
		super(mContext, aMap, mAMapLocManager, mSeekBar);

		width = UMOApplication.getInstance().getWidth();
	}

	/**
	 * 根据错误代码来显示对应的错误类型
	 *
	 * @param errorCode
	 */
	public void doError(String errorCode, String errorMsg) {
		// A null code shows nothing and a non-numeric one makes parseInt throw
		// NumberFormatException. Codes 20301 to 20303 select the user coordinate, search
		// coordinate and radius messages; any other number selects the generic bike error.
		if (errorCode != null) {

			int err = Integer.parseInt(errorCode);

			switch (err) {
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
				UMOUtil.showToast(R.string.unknow_bicycling_error);
				break;
			}
		}
	}

	@Override
	protected void showList() {
		// Draws one marker per entry in defaultList, whose entries are keys into objMap. It then
		// reports the count: a category set from the dialog gives the bike stop label, and
		// DefaultCategory gives the screen's default message.
		int count = defaultList.size();

		for (int i = 0; i < count; i++) {
			Busstop busstop = (Busstop) objMap.get(defaultList.get(i));

			// The marker title is the stop id, which onInfoWindowClick uses to find the stop
			// again; the anchor puts the point under the icon's horizontal centre, close to its
			// bottom edge.
			MarkerOptions markerOption = new MarkerOptions()
					.icon(bitmapMap.get(busstop.getIconName()))
					.position(
							new LatLng(busstop.getLatitude(), busstop
									.getLongitude()))
					.title(busstop.getId()).snippet(busstop.getBusstopname())
					.anchor(0.5f, 0.913f);

			Marker marker = aMap.addMarker(markerOption);

			markerMap.put(busstop.getId(), marker);
		}

		// 用户手动按条件查找，则给出提示，否则使用默认值
		if (searchType != DefaultCategory) {

			((UMOMapActivity) mContext).showResult(count, "公共自行车站");
		} else {
			((UMOMapActivity) mContext).showResult(count, 6);
		}
	}

	@Override
	public void onMapLoaded() {
		// Stores the map's scale per pixel once the map has finished loading.
		rate = aMap.getScalePerPixel();
	}

	/**
	 * 根据config 显示地图或是列表
	 */
	protected void searchList(LatLng position, boolean isShowList) {
		// true fetches stops around position, or only refilters if it equals the last point; false
		// clears the map, moves the camera there at zoom 16 over 1000 ms and draws just the user's
		// marker.
		if (isShowList) {
			// 更新搜索的范围，重新拉数据，
			searchList(position);
		} else {

			aMap.clear();

			aMap.animateCamera(
					CameraUpdateFactory
							.newCameraPosition(new CameraPosition.Builder()
									.target(position).zoom(16).tilt(0).build()),
					1000, null);

			myPositionMarker = aMap.addMarker(new MarkerOptions()
					.position(position).icon(myPositionBitmapDescriptor)
					.anchor(0.5f, 0.913f));
		}
	}

	/**
	 * 刷新地图上站点的显示
	 *
	 * @param isReloadData
	 *            需不需要重新拉取服务端数据，还是重新筛选数据
	 */
	private void refreshBusstopMap(boolean isReloadData) {
		// The order matters: old markers go first, then the filtered set is stored, the circle is
		// redrawn around the target position, and the markers are drawn from the stored set.
		super.clearList();

		super.initList(getShowMarkerList(isReloadData));

		super.addCircle2Map(getTargetPosition());

		showList();
	}

	/**
	 * 类接口函数，对站点进行过滤和过滤方式设置
	 */
	@Override
	public int getSearchCategory() {
		return searchType;
	}

	@Override
	public void setSearchCategory(int type) {
		searchType = type;
	}

	@Override
	public String getSearchText() {
		return searchText;
	}

	@Override
	public void setSearchText(String text) {
		searchText = text;
	}

	@Override
	public ArrayList<? extends MarkerObject> getShowMarkerList(
			boolean isReloadData) {

		ArrayList<Busstop> showBusstopList = new ArrayList<Busstop>();

		int count = defaultBusstopList.size();

		for (int i = 0; i < count; i++) {
			Busstop busstop = defaultBusstopList.get(i);

			// After a fetch only distance < radius counts and category and text are ignored; for a
			// dialog search only category and text count and radius is not applied. Example:
			// searchType 3002 with text "" keeps every stored stop of type 3002 at any distance.
			if (isReloadData) {
				// 重新加载的数据按现有的半径筛选
				if (busstop.getDistance() < radius) {
					showBusstopList.add(busstop);
				}
			} else {
				// 按类别和搜索文字在客户端筛选
				if ((busstop.getType() == searchType || searchType == DefaultCategory)
						&& ("".equals(searchText)
								|| busstop.getBusstopname().contains(
										searchText) || busstop.getAddress()
									.contains(searchText))) {
					showBusstopList.add(busstop);
				}
			}
		}

		return showBusstopList;
	}

	@Override
	public void searchByCategory(int type) {
		// Changing the category keeps the current text and refilters the stored stops without a
		// request.
		searchType = type;
		refreshBusstopMap(false);
	}

	@Override
	public void searchByText(String text) {
		// Changing the text keeps the current category and refilters the stored stops without a
		// request.
		searchText = text;
		refreshBusstopMap(false);
	}

	public void searchByCategorytrue(int type) {
		// Same as searchByCategory but filters with isReloadData true, which checks only the
		// radius, so the category set here affects just the count message.
		searchType = type;
		refreshBusstopMap(true);
	}

	/**
	 * 点击信息窗口，跳转到租车点列表页面 BikeActivity
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// 从当前的 objMap 获取点击的站点对象
		Busstop markerObject = (Busstop) objMap.get(marker.getTitle());

		// The marker title holds the stop id set in showList, so objMap yields the clicked stop.
		// BikeActivity receives that stop, the id map, the id list, the user's position and the
		// current zoom, and is started with request code 0.
		Intent intent = new Intent(mContext, BikeActivity.class);

		// 携带点击的当前对象
		intent.putExtra("cur_obj", markerObject);

		// 携带用于过滤最后返回显示的map ids
		intent.putExtra("map_objmap", getObjMap());
		intent.putExtra("objlist", getDefaultList());

		intent.putExtra("start_lat", myPosition.latitude);
		intent.putExtra("start_lon", myPosition.longitude);

		intent.putExtra("map_zoom", aMap.getCameraPosition().zoom);

		((UMOMapActivity) mContext).startActivityForResult(intent, 0);
	}
}
