/*
 * Fetches amenities around a map point from the server, caches them, filters them by radius and
 * category, and draws them as markers inside a search circle. When searchList gets a new center,
 * it records that center, redraws the base map and sends a GET request. The response handler
 * refills defaultAmenityList, filters it through getShowAmenityList, hands the result to the
 * inherited list with initList and draws it with showList. When the center is unchanged, or the
 * category changes through showListByCategory, only the cached list is filtered again and no
 * request is sent. The steps share mRePosition, searchCategory and defaultAmenityList with the
 * inherited radius, myPosition, flag and zoom.
 */
package cn.com.dorrario.UMOHN.amenity;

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
import org.json.JSONException;
import org.json.JSONObject;

public class AmenityMapListener extends UMOMapListener {

	/**
	 * Category codes are offsets from this value: 1000 means all, and 1001 to 1015 pick a label
	 * from amenityArray.
	 */
	public static final int DefaultCategory = 1000;

	/**
	 * Holds every amenity from the last successful response whose icon id is not -1; it is cleared
	 * at the start of each successful response.
	 */
	private ArrayList<Amenity> defaultAmenityList = new ArrayList<Amenity>();
	// Center place of the last amenity search; if it has not changed,
	// the amenities are not searched again.
	private LatLng mRePosition = new LatLng(0, 0);
	/**
	 * This filter is reset to DefaultCategory on each new search, so a new center always shows
	 * every category first.
	 */
	private int searchCategory = DefaultCategory;
	/**
	 * Indexed by category minus DefaultCategory, so 1003 gives index 3, which is shoe_repair, and
	 * index 0 is the "all" label.
	 */
	private int[] amenityArray = { R.string.amenity_all, R.string.zip_repair,
			R.string.bicycle_repair, R.string.shoe_repair, R.string.car_repair,
			R.string.watch_repair, R.string.lock_repair,
			R.string.umbrella_repair, R.string.amenity_others,
			R.string.appliance_repair, R.string.haircut, R.string.cloth_repair,
			R.string.vegetable, R.string.breakfast, R.string.fruit,
			R.string.discount };

	/**
	 * Stores the clone() result rather than the argument that was passed in.
	 */
	public void setmRePosition(LatLng mRePosition) {
		this.mRePosition = mRePosition.clone();
	}

	/**
	 * Uses LatLng.equals, so only an exactly equal point counts as the cached center.
	 */
	public boolean isLastPosition(LatLng position) {
		return mRePosition.equals(position);
	}

	public AmenityMapListener(Context mContext, AMap aMap,
			LocationManagerProxy mAMapLocManager, SeekBar mSeekBar) {
		super(mContext, aMap, mAMapLocManager, mSeekBar);
		width = UMOApplication.getInstance().getWidth();
	}

	/**
	 * Update Amenity List from the server.
	 */
	@Override
	protected void initHandler() {
		// Casts mContext to AmenityActivity, so this listener must be built with that activity as
		// its context.
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(
				(AmenityActivity) mContext) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// All work, including the map redraw, is skipped when isExist() is false.
				if (this.isExist()) {
					Log.i("Amenity", response.toString());
					AmenityMapListener.this.clearList();
					AmenityMapListener.this.defaultAmenityList.clear();
					if (((UMOMapActivity) mContext).isLoad()) {
						try {
							// The loop is bounded by the "count" field, not by the array length; a
							// count larger than the array makes getJSONObject throw, and the catch
							// below reports -1. A missing "infomation" key gives null.
							int count = response.getInt("count");
							JSONArray list = response.getJSONArray("list");
							for (int i = 0; i < count; i++) {
								JSONObject item = list.getJSONObject(i);
								Amenity amenity = new Amenity(mContext, item
										.getString("id"), item
										.getString("category"), item
										.getString("title"), item
										.getString("address"), item
										.getDouble("latitude"), item
										.getDouble("longitude"), item
										.getDouble("distance"), item
										.has("infomation") ? item
										.getString("infomation") : null);
								// Amenities with icon id -1 are dropped from the cache, but they
								// are still included in the count passed to showResult.
								if (amenity.getIconId() != -1) {
									defaultAmenityList.add(amenity);
								}
							}
							((UMOMapActivity) mContext).showResult(count, 2);
						} catch (JSONException e) {
							((UMOMapActivity) mContext).showResult(-1, 2);
							UMOUtil.showToast(mContext, mContext
									.getString(R.string.loading_failed));
							e.printStackTrace();
						}
					} else if (!((UMOMapActivity) mContext).isLoad()) {
						((UMOMapActivity) mContext).showResult(-2, 2);
					} else {
						((UMOMapActivity) mContext).showResult(-1, 2);
					}
					// This runs on every branch; after a JSONException it shows the amenities
					// parsed before the failure.
					initList(getShowAmenityList(true));
					showList();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				// A failure only resets the center and reports -1; the map and the lists are left
				// as they were.
				if (this.isExist()) {
					// Forgets the center, so that a search of the same point asks again.
					setmRePosition(new LatLng(0, 0));
					((UMOMapActivity) mContext).showResult(-1, 2);
				}
			}

		};
	}

	/**
	 * Search the amenities around the position.
	 */
	@Override
	protected void searchList(LatLng position) {
		// For the same center no request is sent, and the cached amenities are filtered again with
		// the current category and radius.
		if (isLastPosition(position)) {
			refreshAmenityMap(true);
		} else {
			searchCategory = DefaultCategory; // Search all amenties
			// Saved before the request is sent, so a repeat call with the same point uses the
			// cache; a failed request resets it.
			setmRePosition(position);
			initAmenityMap(position);
			RequestParams params = new RequestParams();
			// The user's own position and the search center are sent separately. The radius is
			// sent as Double.MAX_VALUE, so distance filtering happens locally against radius in
			// getShowAmenityList.
			params.add("userLatitude", "" + myPosition.latitude);
			params.add("userLongitude", "" + myPosition.longitude);
			params.add("latitude", "" + position.latitude);
			params.add("longitude", "" + position.longitude);
			params.add("radius", "" + Double.MAX_VALUE);
			UMOHttpService.get("/amenity/v1/list", params,
					jsonHttpResponseHandler);
		}
	}

	@Override
	protected void initBitmap() {
		// The descriptors are built once; a non-null myPositionBitmapDescriptor marks them as
		// built. The keys are looked up by Amenity.getIconName() in showList.
		if (myPositionBitmapDescriptor == null) {
			myPositionBitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.me);
			bitmapMap.clear();
			bitmapMap.put("zip_repair", BitmapDescriptorFactory
					.fromResource(R.drawable.zip_repair));
			bitmapMap.put("bicycle_repair", BitmapDescriptorFactory
					.fromResource(R.drawable.bicycle_repair));
			bitmapMap.put("shoe_repair", BitmapDescriptorFactory
					.fromResource(R.drawable.shoe_repair));
			bitmapMap.put("car_repair", BitmapDescriptorFactory
					.fromResource(R.drawable.car_repair));
			bitmapMap.put("watch_repair", BitmapDescriptorFactory
					.fromResource(R.drawable.watch_repair));
			bitmapMap.put("lock_repair", BitmapDescriptorFactory
					.fromResource(R.drawable.lock_repair));
			bitmapMap.put("umbrella_repair", BitmapDescriptorFactory
					.fromResource(R.drawable.umbrella_repair));
			bitmapMap.put("amenity_others", BitmapDescriptorFactory
					.fromResource(R.drawable.amenity_others));
			bitmapMap.put("appliance_repair", BitmapDescriptorFactory
					.fromResource(R.drawable.appliance_repair));
			bitmapMap.put("haircut", BitmapDescriptorFactory
					.fromResource(R.drawable.haircut));
			bitmapMap.put("cloth_repair", BitmapDescriptorFactory
					.fromResource(R.drawable.cloth_repair));
			bitmapMap.put("breakfast", BitmapDescriptorFactory
					.fromResource(R.drawable.breakfast));
			bitmapMap.put("vegetable", BitmapDescriptorFactory
					.fromResource(R.drawable.vegetable));
			bitmapMap.put("fruit", BitmapDescriptorFactory
					.fromResource(R.drawable.fruit));
			bitmapMap.put("discount", BitmapDescriptorFactory
					.fromResource(R.drawable.discount));
		}
	}

	/**
	 * A null errorCode is ignored. Integer.parseInt throws NumberFormatException for a non-numeric
	 * code, and any code other than 20301 to 20303 shows the generic amenity error.
	 */
	public void doError(String errorCode, String errorMsg) {
		if (errorCode != null) {
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 20301: {
				UMOUtil
						.showToast(R.string.invalid_userlatitude_or_userlongitude);
				break;
			}
			case 20302: {
				UMOUtil.showToast(R.string.invalid_latitude_or_longitude);
				break;
			}
			case 20303: {
				UMOUtil.showToast(R.string.invalid_search_radius);
				break;
			}
			default: {
				UMOUtil.showToast(R.string.unknow_amenity_error);
				break;
			}
			}
		}
	}

	@Override
	protected void showList() {
		// Walks the inherited defaultList and resolves each entry through objMap. Each marker
		// carries the amenity id as its title and the amenity title as its snippet, and is kept in
		// markerMap under the id.
		int count = defaultList.size();
		for (int i = 0; i < count; i++) {
			Amenity amenity = (Amenity) objMap.get(defaultList.get(i));
			MarkerOptions markerOptions = new MarkerOptions().icon(
					bitmapMap.get(amenity.getIconName()))
					.position(
							new LatLng(amenity.getLatitude(), amenity.getLongitude()))
					.title(amenity.getId()).snippet(amenity.getTitle());
			// The anchor puts the horizontal center and a point near the bottom of the icon on the
			// coordinate, the same anchor used for the position markers.
			markerOptions = markerOptions.anchor(0.5f, 0.913f);
			Marker marker = aMap.addMarker(markerOptions);
			markerMap.put(amenity.getId(), marker);
		}
		// Categories 1001 to 1015 show their own label and 1000 shows the generic one. Any other
		// value shows no summary.
		if (searchCategory - DefaultCategory > 0
				&& searchCategory - DefaultCategory <= 15) {
			((AmenityActivity) mContext).showResult(count, mContext
					.getString(amenityArray[searchCategory - DefaultCategory]));
		} else if (searchCategory == DefaultCategory) {
			((AmenityActivity) mContext).showResult(count, mContext
					.getString(R.string.amenitytype));
		}
	}

	/**
	 * Only filters the cached amenities again for the new category; no request is sent.
	 */
	public void showListByCategory(int category) {
		searchCategory = category;
		refreshAmenityMap(false);
	}

	public void showListByCategory(int category, boolean isReloadData) {
		searchCategory = category;
		refreshAmenityMap(isReloadData);
	}

	/**
	 * When isReloadData is false, the map is cleared and animated to zoom 16 over 1000 ms, and a
	 * position marker and the target position are set, without drawing any amenities.
	 */
	@Override
	protected void searchList(LatLng position, boolean isReloadData) {
		if (isReloadData) {
			searchList(position);
		} else {
			aMap.clear();
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(position).zoom(16).tilt(0).build()), 1000,
					null);
			myPositionMarker = aMap.addMarker(new MarkerOptions()
					.position(position).icon(myPositionBitmapDescriptor)
					.anchor(0.5f, 0.913f));
			setTargetPosition(position);
		}
	}

	/**
	 * Get the amenities that lie within the search radius.
	 * 
	 * @return List informations in an array list.
	 */
	private ArrayList<Amenity> getShowAmenityList(boolean isReloadData) {
		// For example, with radius 500, amenities at distances 300 and 500 of the chosen category
		// keep only the one at 300.
		ArrayList<Amenity> showAmenityList = new ArrayList<Amenity>();
		int count = defaultAmenityList.size();
		for (int i = 0; i < count; i++) {
			Amenity amenity = defaultAmenityList.get(i);
			// Strictly less than radius, using the server-supplied distance, and of the chosen
			// category unless all are chosen.
			if (defaultAmenityList.get(i).getDistance() < radius
					&& (searchCategory == DefaultCategory || amenity.getCategory() == searchCategory)) {
				showAmenityList.add(defaultAmenityList.get(i));
			}
		}
		return showAmenityList;
	}

	/**
	 * The order matters: initAmenityMap clears the whole map, so showList must run after it, or
	 * the new markers would be wiped.
	 */
	private void refreshAmenityMap(boolean isReloadData) {
		super.clearList();
		super.initList(getShowAmenityList(isReloadData));
		initAmenityMap(getTargetPosition());
		showList();
	}

	private void initAmenityMap(LatLng position) {
		// Clear all previous marks and circle bounds.
		aMap.clear();

		// Marks the user's position with the default marker icon.
		aMap.addMarker(new MarkerOptions().position(myPosition).anchor(0.5f,
				0.913f));

		// The first redraw uses the inherited zoom and sets flag; every later redraw uses zoom 16.
		if (flag == 0) {
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(position).zoom(zoom).tilt(0).build()));
			flag = 1;
		} else {
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(position).zoom(16).tilt(0).build()));
		}

		// Add my position mark
		if (!(myPosition.latitude == position.latitude && myPosition.longitude == position.longitude)) {
			// Added only when the center differs from the user's position, so the two markers
			// never stack.
			aMap.addMarker(new MarkerOptions().position(position).icon(
					myPositionBitmapDescriptor).anchor(0.5f, 0.913f));
		}

		// rate is refreshed on each redraw, before zoom(position) is called.
		rate = aMap.getScalePerPixel();
		zoom(position);

		// Circle
		aMap.addCircle(new CircleOptions().center(position).radius(radius)
				.strokeWidth(3f).strokeColor(Color.parseColor("#5050ff"))
				.fillColor(Color.parseColor("#6676ffa3")).visible(true));
	}

}
