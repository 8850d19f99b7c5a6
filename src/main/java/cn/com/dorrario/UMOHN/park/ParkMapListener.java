/*
 * Runs the parking search on the map and draws its results. searchList clears the map, moves the
 * camera, marks the user and the search centre, draws the radius circle, and requests
 * /parking/v1/list. The handler built in initHandler parses each park into a Park and fills
 * defaultParkList, plus the id orderings from cheapestPKG and nearestPKG. It then calls initList
 * and showList. showList draws one marker per id in defaultList, using icons that initBitmap
 * registers in bitmapMap.
 */
package cn.com.dorrario.UMOHN.park;

import android.content.Context;
import android.graphics.Color;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParkMapListener extends UMOMapListener implements AMap.OnMapLoadedListener,AMap.OnCameraChangeListener{
	/**
	 * Emptied and refilled on each successful response.
	 */
	private ArrayList<Park> defaultParkList =  new ArrayList<Park>();
	public ParkMapListener(Context mContext, AMap aMap,
			LocationManagerProxy mAMapLocManager,SeekBar mSeekBar) {
		super(mContext, aMap, mAMapLocManager,mSeekBar);
		width = UMOApplication.getInstance().getWidth();
	}

	@Override
	protected void initHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler((ParkActivity)mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// All list clearing, parsing and drawing happen only while isExist() returns true.
				if(isExist()){
				clearList();
				defaultParkList.clear();
				if(((UMOMapActivity)ParkMapListener.this.mContext).isLoad()){//如果查询到的返回结果是在图层中发出的
					try {
						// count drives all three loops. With count 3, the code reads list,
						// cheapestPKG and nearestPKG at indices 0 to 2, and a shorter array throws
						// and reaches showResult(-1,0).
						int count = response.getInt("count");
						// A zero count only adds a toast. The code still continues with empty
						// lists.
						if(count==0){
							UMOUtil.showToast(R.string.park_def);
						}
						JSONArray list = response.getJSONArray("list");
						JSONObject item;
						for(int i =0;i<count;i++){
							item = list.getJSONObject(i);
							Park park = new Park(ParkMapListener.this.mContext,item.getString("id"),item.getString("type"),item.getString("address"),item.getDouble("latitude"),item.getDouble("longitude"),item.getInt("surplusBerchCount"),item.getDouble("distance"),item.getString("parkName"),item.getInt("remaining"));
							defaultParkList.add(park);
						}
						((UMOMapActivity)ParkMapListener.this.mContext).showResult(count,0);
						JSONArray unoccupiedslist= response.getJSONArray("cheapestPKG");
						for(int i =0;i<count;i++){
							unoccupiedlist.add(unoccupiedslist.getString(i));
						}
						JSONArray distances= response.getJSONArray("nearestPKG");
						for(int i =0;i<count;i++){
							distanceList.add(distances.getString(i));
						}

					} catch (Exception e) {
						((UMOMapActivity)ParkMapListener.this.mContext).showResult(-1,0);
						e.printStackTrace();
					}
				}else if(!((UMOMapActivity)ParkMapListener.this.mContext).isLoad()){
					//如果返回结果是在图层外
					((UMOMapActivity)ParkMapListener.this.mContext).showResult(-2,0);
				}else{
					((UMOMapActivity)ParkMapListener.this.mContext).showResult(-1,0);
				}
				// Runs after every branch, including a caught exception, with whatever parks were
				// added so far.
				initList(defaultParkList);
				showList();
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// Shows the server's error toast first, then reports failure to the activity when
				// it still exists.
				ParkMapListener.this.doError(errorCode, errorMsg);
				if(isExist()){
					((UMOMapActivity)ParkMapListener.this.mContext).showResult(-1,0);
				}
			}
		};
	}
	@Override
	protected void showList() {
		int count = defaultList.size();
		Marker marker;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for(int i=0;i<count;i++){
			Park park = (Park) objMap.get(defaultList.get(i));
			// The anchor centres the icon horizontally and puts the point near its bottom. The
			// title carries the park id and the snippet carries the address and remaining count.
			MarkerOptions markerOptions = new MarkerOptions()
					.icon(bitmapMap.get(park.getIconName()))
					.position(new LatLng(park.getLatitude(), park.getLongitude()))
					.title(park.getId())
					.snippet(park.getAddress()+"[余 "+park.getRemaining()+"]")
					.anchor(0.5f, 0.913f);
			marker = aMap.addMarker(markerOptions);
			// Markers are keyed by park id, the same key used in objMap.
			markerMap.put(park.getId(), marker);
			builder.include(new LatLng(park.getLatitude(), park.getLongitude()));
		}
	}
	@Override
	protected void initBitmap() {
		// The null check makes the icons load only once. The keys must match what Park.getIconName
		// returns, or the marker is built with a null icon.
		if(myPositionBitmapDescriptor == null){
			myPositionBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.me);
			bitmapMap.clear();
			bitmapMap.put("parking_fill", BitmapDescriptorFactory.fromResource(R.drawable.parking_fill));
			bitmapMap.put("parking_few", BitmapDescriptorFactory.fromResource(R.drawable.parking_few));
			bitmapMap.put("parking_part", BitmapDescriptorFactory.fromResource(R.drawable.parking_part));
			bitmapMap.put("parking_lot", BitmapDescriptorFactory.fromResource(R.drawable.parking_lot));
			bitmapMap.put("park_unknown", BitmapDescriptorFactory.fromResource(R.drawable.park_unknown));
		}
	}
	@Override
	protected void searchList(LatLng position) {
		aMap.clear();
		aMap.addMarker(new MarkerOptions().position(myPosition).anchor(0.5f, 0.913f));
		// The first search uses the zoom field. Every later search uses a fixed zoom of 16.
		if(flag==0){
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(position)
					.zoom(zoom).tilt(0).build()));
			flag=1;
		}else{
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(position)
					.zoom(16f).tilt(0).build()));
		}
		// The centre marker is skipped only when both coordinates exactly equal the user's
		// position.
		if(!(myPosition.latitude == position.latitude && myPosition.longitude == position.longitude))
			aMap.addMarker(new MarkerOptions().position(position).icon(myPositionBitmapDescriptor).anchor(0.5f, 0.913f));
		// Read after moveCamera, so the metres-per-pixel value matches the new zoom before
		// zoom(position) runs.
		rate = aMap.getScalePerPixel();
		zoom(position);
		aMap.addCircle(new CircleOptions().center(position)
				.radius(radius).strokeWidth(3).strokeColor(Color.parseColor("#5050ff")).fillColor(Color.parseColor("#6676ffa3")).visible(true));
		RequestParams params = new RequestParams();
		params.add("userLatitude", myPosition.latitude+"");
		params.add("userLongitude", myPosition.longitude+"");
		params.add("latitude", position.latitude+"");
		params.add("longitude", position.longitude+"");
		params.add("radius", radius+"");
		// The reply goes to the handler built in initHandler.
		UMOHttpService.get("/parking/v1/list", params, jsonHttpResponseHandler);
	}
	@Override
	public void onMapLoaded() {
		if(getMyPosition()!=null){
			rate = aMap.getScalePerPixel();
			zoom(getMyPosition());
		}
	}
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		rate = aMap.getScalePerPixel();
	}
	@Override
	protected void searchList(LatLng position, boolean showList) {
		// With showList false, the camera is only animated to the spot over 1000 ms. No request is
		// sent and no circle is drawn.
		if(showList){
			searchList(position);
		}else{
			aMap.clear();
			aMap.addMarker(new MarkerOptions().position(myPosition));
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(position)
					.zoom(16f).tilt(0).build()),1000,null);
			if(!(myPosition.latitude == position.latitude && myPosition.longitude == position.longitude))
				aMap.addMarker(new MarkerOptions().position(position).icon(myPositionBitmapDescriptor).anchor(0.5f, 0.913f));
		}
	}
	protected void doError(String errorCode,String errorMsg){
			if(errorCode != null){
				// A non-numeric code makes parseInt throw NumberFormatException. 20301, 20302 and
				// 20303 map to bad user coordinates, a bad search centre and a bad radius, and any
				// other code gets the generic message.
				switch (Integer.parseInt(errorCode)) {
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
					UMOUtil.showToast(R.string.unknow_park_error);
					break;
				}
		}
	}
}
