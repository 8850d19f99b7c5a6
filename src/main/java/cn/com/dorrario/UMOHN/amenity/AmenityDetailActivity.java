/*
 * Shows a tapped service point, plus an optional second "lucky" one, in a list. Each row can start
 * route navigation or return that point's position to the caller. Every return sets result code 0
 * with id, coordinates, mode and zoom; finish also adds the category and grid position. The bottom
 * bar opens AmenityListActivity with the map listener's data and forwards its result back up.
 */
package cn.com.dorrario.UMOHN.amenity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.map.UMORouteActivity;

import java.util.ArrayList;
import java.util.List;

public class AmenityDetailActivity extends UMOActivity implements
		AmenityDetailAdapter.AmenityDetailInterface {

	/**
	 * curObj and luckyObj arrive as serializable extras; selectedObj starts as curObj, is not
	 * changed here, and is what finish reports.
	 */
	private Amenity curObj;
	private Amenity luckyObj;
	private Amenity selectedObj;
	private ListView listView = null;
	private RelativeLayout moreAmenity = null;
	private List<Amenity> list = new ArrayList<Amenity>();
	private AmenityDetailAdapter adapter = null;

	/**
	 * Zoom is passed through unchanged to every activity started and every result.
	 */
	private float myzoom;
	private int mCategory = AmenityMapListener.DefaultCategory;
	private int mNumber = 0;
	private double mLatitude;
	private double mLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.amenity_detail_layout);
		initView();
		initData();
		initListView();
	}

	private void initView() {
		mTextView.setText("服务点详情");
		mMenuButton.setText("");
		mMenuButton.setVisibility(View.VISIBLE);
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.amenity_detail_list_view);
		moreAmenity = (RelativeLayout) findViewById(R.id.amenity_detail_bottom);
		moreAmenity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads AmenityActivity's static mapListener and casts it to AmenityMapListener;
				// the cast fails if that listener is of another type.
				AmenityMapListener mapListener = (AmenityMapListener) AmenityActivity.mapListener;
				Intent intent = new Intent(AmenityDetailActivity.this,
						AmenityListActivity.class);
				intent.putExtra("map_default_list", mapListener.getDefaultList());
				intent.putExtra("map_distance_list",
						mapListener.getDistanceList());
				intent.putExtra("map_unoccupied_list",
						mapListener.getUnoccupiedlist());
				intent.putExtra("map_objmap", mapListener.getObjMap());
				intent.putExtra("myposition_lat", mapListener
						.getMyPosition().latitude);
				intent.putExtra("myposition_lng", mapListener
						.getMyPosition().longitude);
				intent.putExtra("map_showmarker_id", mapListener
						.getShowMarkerId());
				intent.putExtra("mCategory", mCategory);
				intent.putExtra("mNumber", mNumber);
				intent.putExtra("map_zoom", myzoom);
				// Request code 0 is the one onActivityResult forwards.
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		curObj = (Amenity) intent.getSerializableExtra("cur_obj");
		luckyObj = (Amenity) intent.getSerializableExtra("lucky_obj");
		mCategory = intent.getIntExtra("mCategory", AmenityMapListener.DefaultCategory);
		mNumber = intent.getIntExtra("mNumber", 0);
		myzoom = intent.getFloatExtra("map_zoom", 0);
		selectedObj = curObj;
		mLatitude = intent.getDoubleExtra("start_lat", 0);
		mLongitude = intent.getDoubleExtra("start_lon", 0);		
		// Position 0 is always curObj and position 1 the lucky object if present; showNavigation
		// indexes this list by adapter position.
		list.add(curObj);
		if (luckyObj != null) {
			list.add(luckyObj);
		}

	}

	private void initListView() {
		adapter = new AmenityDetailAdapter(this, list);
		adapter.setDetailInterface(this);
		listView.setAdapter(adapter);
	}

	private void showNavigation(int pos) {
		// Only curObj is checked, but pos may select luckyObj.
		if (curObj == null) {
			UMOUtil.showToast(this, R.string.navi_hint);
			return;
		}
		Intent intent = new Intent(this, UMORouteActivity.class);
		intent.putExtra("destination", list.get(pos).getAddress());
		intent.putExtra("start_lat", mLatitude);
		intent.putExtra("start_lon", mLongitude);
		intent.putExtra("start_icon", R.drawable.me);
		intent.putExtra("end_lat", list.get(pos).getLatitude());
		intent.putExtra("end_lon", list.get(pos).getLongitude());
		intent.putExtra("end_icon", list.get(pos).getIconId());
		intent.putExtra("mode", 2);
		startActivity(intent);
	}

	@Override
	public void showNavi(int pos) {
		showNavigation(pos);
	}

	@Override
	public void showPos(Amenity amenity) {
		Intent data = new Intent();
		data.putExtra("id", amenity.getId());
		data.putExtra("latitude", amenity.getLatitude());
		data.putExtra("longitude", amenity.getLongitude());
		data.putExtra("mode", 0);
		data.putExtra("map_zoom", myzoom);
		// The caller accepts result code 0. super.finish() bypasses the override, so the result
		// set here is kept.
		this.setResult(0, data);
		super.finish();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("id", selectedObj.getId());
		data.putExtra("latitude", selectedObj.getLatitude());
		data.putExtra("longitude", selectedObj.getLongitude());
		data.putExtra("mode", 0);
		data.putExtra("mCategory", mCategory);
		data.putExtra("mNumber", mNumber);
		data.putExtra("map_zoom", myzoom);
		setResult(0, data);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes or a null Intent leave this activity open. The forwarded zoom is this
		// activity's own, not the list's.
		if (requestCode == 0 && resultCode == 0 && data != null) {
			Intent result = new Intent();
			result.putExtra("id", data.getStringExtra("id"));
			result.putExtra("latitude", data.getDoubleExtra("latitude", 0));
			result.putExtra("longitude", data.getDoubleExtra("longitude", 0));
			result.putExtra("mode", data.getIntExtra("mode", 0));
			result.putExtra("mCategory", data.getIntExtra("mCategory", AmenityMapListener.DefaultCategory));
			result.putExtra("mNumber", data.getIntExtra("mNumber", 0));
			result.putExtra("map_zoom", myzoom);
			this.setResult(0, result);
			// super.finish skips the override, which would replace this result with selectedObj's.
			super.finish();
		}
	}
}
