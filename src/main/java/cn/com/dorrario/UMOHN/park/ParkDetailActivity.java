/*
 * Shows the parking place passed in as cur_obj as a one-row list and returns the user's choice to
 * the caller. initData reads the Park, the caller's position and the zoom from the launching
 * intent. initListView runs after initView and initData because it needs both the list view and
 * the filled list. The adapter calls back into showPos, which sends the place back with result
 * code 0 and closes, or into showNavi, which opens route planning. The bottom bar opens the park
 * list for a result, and that result is passed straight back to this screen's caller.
 */
package cn.com.dorrario.UMOHN.park;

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

public class ParkDetailActivity extends UMOActivity implements
		ParkDetailAdapter.ParkDetailInterface {
	private RelativeLayout morePark = null;
	private ListView listView = null;

	private ParkDetailAdapter adapter;
	private List<Park> list = new ArrayList<Park>();

	private Park selectedObj;
	private Park curObj;
	private Park luckyObj;

	private double mLatitude;
	private double mLongitude;
	
    private float myzoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.park_detail_layout);
		initView();
		initData();
		initListView();
	}

	private void initView() {
		mTextView.setText("车位详情");
		mMenuButton.setText("");
		mMenuButton.setVisibility(View.VISIBLE);
		mDownButton.setVisibility(View.GONE);

		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.park_detail_list_view);

		morePark = (RelativeLayout) findViewById(R.id.park_detail_bottom);
		morePark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The lists and positions come from the map screen's static listener, so that
				// screen must have built its listener before this click.
				ParkMapListener mapListener = (ParkMapListener) ParkActivity.mapListener;
				Intent intent = new Intent(ParkDetailActivity.this,
						ParkListActivity.class);
				intent.putExtra("map_default_list",
						mapListener.getDefaultList());
				intent.putExtra("map_distance_list",
						mapListener.getDistanceList());
				intent.putExtra("map_unoccupied_list",
						mapListener.getUnoccupiedlist());
				intent.putExtra("map_objmap",
						mapListener.getObjMap());
				intent.putExtra("myposition_lat",
						mapListener.getMyPosition().latitude);
				intent.putExtra("myposition_lng",
						mapListener.getMyPosition().longitude);
				intent.putExtra("map_showmarker_id",
						mapListener.getShowMarkerId());

				// Marks the list as opened from this screen and passes on the zoom received from
				// the caller.
				intent.putExtra("isFromDetail", true);
				intent.putExtra("map_zoom", myzoom);

				// Request code 0 is the value onActivityResult checks for.
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initData() {
		Intent intent=getIntent();
		
		// 捕获点击的对象
		curObj = (Park) intent
				.getSerializableExtra("cur_obj");
		
		 // A missing zoom or start coordinate reads as 0.
		 myzoom=intent.getFloatExtra("map_zoom", 0);

		selectedObj = curObj;

		// 自身坐标
		mLatitude = intent.getDoubleExtra("start_lat", 0);
		mLongitude = intent.getDoubleExtra("start_lon", 0);

		// The list holds only the passed-in place, so the adapter shows a single row.
		list.add(curObj);
	}

	private void initListView() {
		adapter = new ParkDetailAdapter(this, list);
		adapter.setParkDetailInterface(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void showNavi(int pos) {
		showNavigation(pos);
	}

	@Override
	public void showPos(int pos) {
		// Any position closes the screen and returns the chosen place to the map.
		if (pos == 0)
			selectedObj = curObj;
		else if (pos == 1)
			selectedObj = luckyObj;
		else
			selectedObj = curObj;
		Intent intent = new Intent();
		// The caller receives result code 0 with the id, latitude and longitude, plus the zoom it
		// passed in.
		intent.putExtra("id", selectedObj.getId());
		intent.putExtra("latitude", selectedObj.getLatitude());
		intent.putExtra("longitude", selectedObj.getLongitude());
		intent.putExtra("map_zoom", myzoom);
		setResult(0, intent);
		finish();
	}

	private void showNavigation(int pos) {
		// Without a passed-in place, only a hint toast appears. Otherwise the route runs from the
		// caller's position to the park at the given row, with that park's icon as the end marker.
		if (curObj == null) {
			UMOUtil.showToast(ParkDetailActivity.this, R.string.navi_hint);
		} else {
			Intent intent = new Intent(ParkDetailActivity.this,
					UMORouteActivity.class);
			intent.putExtra("destination", list.get(pos).getAddress());
			intent.putExtra("start_lat", mLatitude);
			intent.putExtra("start_lon", mLongitude);
			intent.putExtra("start_icon", R.drawable.me);

			// 在列表中选择目的地 加下标
			intent.putExtra("end_lat", list.get(pos).getLatitude());
			intent.putExtra("end_lon", list.get(pos).getLongitude());
			intent.putExtra("end_icon", list.get(pos).getIconId());

			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the park list started above are forwarded. The chosen id, the
		// coordinates, the mode (0 if absent) and this screen's zoom go back to the caller, and
		// this screen closes. A null result leaves the screen open.
		if (requestCode == 0 && resultCode == 0) {
			if (data != null) {
				Intent intent = new Intent();
				intent.putExtra("id", data.getStringExtra("id"));
				intent.putExtra("latitude",
						data.getDoubleExtra("latitude", 0));
				intent.putExtra("longitude",
						data.getDoubleExtra("longitude", 0));
				intent.putExtra("mode", data.getIntExtra("mode", 0));

                intent.putExtra("map_zoom", myzoom);

				setResult(0, intent);
				super.finish();
			}
		}
	}
}
