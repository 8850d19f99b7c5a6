/*
 * Fetches stops around a chosen map point from /bus/v1/list, keeps only the bus stops from the
 * reply and draws them as markers. searchList sends a request only when the point differs from the
 * last one; otherwise it refilters the cached list. The response handler fills defaultBusstopList,
 * and getShowMarkerList, initList and showList then turn that list into markers.
 * defaultBusstopList, searchType and searchText are shared state: category and text searches
 * refilter the cached list without a new request. Tapping a marker's info window opens a screen
 * for that stop.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.bicycling.BikeActivity;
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

public class BusstopMapListener extends UMOMapListener implements
		MarkerFilter, AMap.OnMapLoadedListener {

	public static final int DefaultCategory = 0;

	private ArrayList<Busstop> defaultBusstopList = new ArrayList<Busstop>();
	private int searchType = DefaultCategory;

	private String searchText = "";
	/**
	 * Starts at (0, 0), so the first search at any other point always sends a request.
	 */
	private LatLng mRePosition = new LatLng(0, 0);

	private String types[] = new String[] {
			"公交车站" ,"公共自行车站"
			};

	public BusstopMapListener(Context mContext, AMap aMap,
			LocationManagerProxy mAMapLocManager, SeekBar mSeekBar) {
		super(mContext, aMap, mAMapLocManager, mSeekBar);
		width = UMOApplication.getInstance().getWidth();
	}

	public void setmRePosition(LatLng mRePosition) {
		// Stores a clone, so later changes to the caller's LatLng cannot make isLastPosition match
		// by accident.
		this.mRePosition = mRePosition.clone();
	}

	public boolean isLastPosition(LatLng position) {
		return mRePosition.equals(position);
	}

	@Override
	protected void initHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(
				(BusstopActivity) mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (isExist()) {
					// The old markers and the cached stops are cleared before parsing. A reply
					// that fails partway therefore leaves only the stops read before the error,
					// and they are still drawn below.
					BusstopMapListener.this.clearList();
					BusstopMapListener.this.defaultBusstopList.clear();
					if (((UMOMapActivity) BusstopMapListener.this.mContext).isLoad()) {
						try {
							int count = response.getInt("count");
							JSONArray list = response.getJSONArray("list");
							// Iterates to the reply's "count" rather than to the array length, so
							// a count larger than the list throws into the catch below.
							for (int i = 0; i < count; i++) {
								JSONObject object = list.getJSONObject(i);
                                int type = object.optInt("type");
                                // Only bus stops (type 3001) are kept
                                if(object.toString().contains("type")&& type == Busstop.TYPE_BUS) {
                                    Busstop busstop = new Busstop(object.getString("id"),
                                                object.getString("busstopname"),
                                                object.getString("address"),
                                                object.getDouble("latitude"),
                                                object.getDouble("longitude"),
                                                object.getDouble("distance"),
                                                (object.toString().contains("phone"))?
                                                        object.getString("phone")
                                                        : "",
                                                object.getString("servicetime"),
                                                object.getString("lines"));

                                    busstop.setType(object.getInt("type"));

                                    BusstopMapListener.this.defaultBusstopList.add(busstop);
                                }
							}
						} catch (Exception e) {
							((UMOMapActivity) BusstopMapListener.this.mContext).showResult(-1, 5);
							UMOUtil.showToast(BusstopMapListener.this.mContext,
									BusstopMapListener.this.mContext.getString(R.string.loading_failed));
							e.printStackTrace();
						}
					} else if (!((UMOMapActivity) BusstopMapListener.this.mContext).isLoad()) {
						((UMOMapActivity) BusstopMapListener.this.mContext).showResult(-2, 5);
					} else {
						((UMOMapActivity) BusstopMapListener.this.mContext).showResult(-1, 5);
					}
					// Runs after every branch, so the map is redrawn from whatever
					// defaultBusstopList now holds, filtered by distance.
					BusstopMapListener.this.initList(BusstopMapListener.this.getShowMarkerList(true));
					BusstopMapListener.this.showList();
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable error,
					JSONObject errorResponse) {
				if (isExist()) {
					// Forgets the point, so that a search of the same point asks again.
					setmRePosition(new LatLng(0, 0));
					((UMOMapActivity) BusstopMapListener.this.mContext).showResult(-1, 5);
				}
			}
		};
	}

	@Override
	protected void searchList(LatLng position) {
		if (isLastPosition(position))
			refreshBusstopMap(true);
		else {
			searchType = DefaultCategory;
			setmRePosition(position);
			super.addCircle2Map(position);
			RequestParams params = new RequestParams();
			params.add("userLatitude", "" + myPosition.latitude);
			params.add("userLongitude", "" + myPosition.longitude);
			params.add("latitude", "" + position.latitude);
			params.add("longitude", "" + position.longitude);
			// The server is given no effective radius limit; the distance cut happens locally in
			// getShowMarkerList(true) against the radius field.
			params.add("radius", "" + Double.MAX_VALUE);
			UMOHttpService
					.get("/bus/v1/list", params, jsonHttpResponseHandler);
		}
	}

	@Override
	protected void initBitmap() {
		// Guarded by the position icon, so the icon map is filled only on the first call.
		if (myPositionBitmapDescriptor == null) {
			myPositionBitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.me);
			bitmapMap.clear();
			bitmapMap.put("bus_busstop",
					BitmapDescriptorFactory.fromResource(R.drawable.bus_busstop));
			bitmapMap.put("bus_bikestop",
					BitmapDescriptorFactory
							.fromResource(R.drawable.bus_bikestop));
		}
	}

	public void doError(String errorCode, String errorMsg) {
		// A null code shows nothing. Any other code is parsed as an integer, and each unlisted
		// number falls back to the generic error toast.
		if (errorCode != null) {
			int error = Integer.parseInt(errorCode);
			switch (error) {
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
		// Each id in defaultList is looked up in objMap, which is filled by initList from
		// getShowMarkerList.
		int count = defaultList.size();
		for (int i = 0; i < count; i++) {
			Busstop busstop = (Busstop) objMap.get(defaultList.get(i));

            System.err.println("buss********"+busstop.getId());

			// The title carries the stop id, which onInfoWindowClick uses to find the stop again.
			// The anchor puts the icon's horizontal centre and a point 91.3% down its height on
			// the coordinate.
			MarkerOptions markerOptions = new MarkerOptions()
					.icon(bitmapMap.get(busstop.getIconName()))
					.position(new LatLng(busstop.getLatitude(), busstop.getLongitude()))
					.title(busstop.getId()).snippet(busstop.getBusstopname())
					.anchor(0.5f, 0.913f);
			Marker marker = aMap.addMarker(markerOptions);
			markerMap.put(busstop.getId(), marker);
		}
		if (searchType != DefaultCategory)
			((UMOMapActivity) mContext).showResult(count,
					types[searchType - Busstop.TYPE_BUS]);
		else
			((UMOMapActivity) mContext).showResult(count, 5);
	}

	@Override
	public void onMapLoaded() {
		// Caches the map's scale per pixel at the zoom it has when first loaded.
		rate = aMap.getScalePerPixel();
	}

	@Override
	protected void searchList(LatLng position, boolean showList) {
		if (showList)
			searchList(position);
		else {
			aMap.clear();
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(position).zoom(16).tilt(0).build()), 1000,
					null);
			myPositionMarker = aMap.addMarker(new MarkerOptions()
					.position(position).icon(myPositionBitmapDescriptor)
					.anchor(0.5f, 0.913f));
		}
	}

	/**
	 * The order matters: old markers go first, then the filtered list is loaded, the circle is
	 * drawn at the target and the new markers are added.
	 */
	private void refreshBusstopMap(boolean isReloadData) {
		super.clearList();
		super.initList(getShowMarkerList(isReloadData));
		super.addCircle2Map(getTargetPosition());
		showList();
	}

	@Override
	public int getSearchCategory() {
		return searchType;
	}

	@Override
	public void setSearchCategory(int category) {
		this.searchType = category;
	}

	@Override
	public String getSearchText() {
		return searchText;
	}

	@Override
	public void setSearchText(String text) {
		this.searchText = text;
	}

	@Override
	public ArrayList<? extends MarkerObject> getShowMarkerList(
			boolean isReloadData) {
		ArrayList<Busstop> showBusstopList = new ArrayList<Busstop>();
		int count = defaultBusstopList.size();
		for (int i = 0; i < count; i++) {
			Busstop busstop = defaultBusstopList.get(i);
			// A reload keeps only stops closer than radius. For example, with radius 750, a stop
			// at distance 760 is dropped.
			if (isReloadData) {
				if (busstop.getDistance() < radius)
					showBusstopList.add(busstop);
			} else {
				// Otherwise a stop is kept when its type matches searchType or the category is
				// DefaultCategory, and when searchText is empty or occurs in its name or address.
				if ((busstop.getType() == searchType || searchType == DefaultCategory)
						&& (("".equals(searchText))
								|| (busstop.getBusstopname().contains(searchText) || busstop
										.getAddress().contains(searchText))))
					showBusstopList.add(busstop);
			}
		}
		return showBusstopList;
	}

	@Override
	public void searchByCategory(int category) {
		searchType = category;
		refreshBusstopMap(false);
	}

	@Override
	public void searchByText(String text) {
		searchText = text;
		refreshBusstopMap(false);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker title set in showList is the stop id, so it serves as the key into objMap.
		Busstop markerObject = (Busstop) objMap.get(marker.getTitle());
		Intent intent = null;
		if (markerObject.getType() == Busstop.TYPE_BUS) {
			intent = new Intent(mContext, BuslineActivity.class);
			intent.putExtra("cur_obj", markerObject);
			// Passes the first stop of the current list along with the tapped one.
			intent.putExtra("lucky_obj", objMap.get(defaultList.get(0)));
		} else if (markerObject.getType() == Busstop.TYPE_BIKE) {
			intent = new Intent(mContext, BikeActivity.class);
			intent.putExtra("cur_obj", markerObject);
			intent.putExtra("objlist", defaultBusstopList);
		}
		// The start position and the current zoom are added for whichever screen was chosen above.
		intent.putExtra("start_lat", myPosition.latitude);
		intent.putExtra("start_lon", myPosition.longitude);
		intent.putExtra("map_zoom", aMap.getCameraPosition().zoom);
		((UMOMapActivity) mContext).startActivityForResult(intent, 0);
	}
}
