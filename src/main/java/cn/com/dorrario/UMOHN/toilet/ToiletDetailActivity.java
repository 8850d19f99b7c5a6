/*
 * Shows the tapped toilet and, when one is supplied, a second "lucky" one as list rows read from
 * the launching intent. Each row either opens the route screen (showNavi) or returns that toilet's
 * id, coordinates and zoom to the caller as result 0 (showPos). The bottom bar opens the full
 * list, built from the map listener that ToiletActivity holds in a static field. A pick made there
 * is forwarded back through onActivityResult, so the map gets the same result layout whichever
 * screen made the choice.
 */
package cn.com.dorrario.UMOHN.toilet;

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

public class ToiletDetailActivity extends UMOActivity implements
		ToiletDetailAdapter.ToiletDetailInterface {

	private float myzoom;
	private RelativeLayout moreToilet = null;
	private ListView listView = null;
	private ToiletDetailAdapter adapter = null;
	private List<Toilet> list = new ArrayList<Toilet>();
	private double mLatitude;
	private double mLongitude;
	private Toilet curObj;
	private Toilet luckyObj;//幸运标志物
	private Toilet selectedObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.toilet_detail_layout);
		initView();
		// initData must run before initListView. The adapter keeps the same list object that
		// initData fills, so the rows come from it.
		initData();
		initListView();
	}
	
	private void initListView(){
		adapter = new ToiletDetailAdapter(this, list);
		adapter.setToiletDetailInterface(this);
		listView.setAdapter(adapter);
	}
	
	private void initData(){
		Intent intent = getIntent();
		myzoom = intent.getFloatExtra("map_zoom", 0);
		curObj = (Toilet)intent.getSerializableExtra("cur_obj");
		luckyObj = (Toilet)intent.getSerializableExtra("lucky_obj");
		selectedObj = curObj;
		mLatitude = intent.getDoubleExtra("start_lat",0);
		mLongitude = intent.getDoubleExtra("start_lon",0);
		
		// Row 0 is the current toilet and row 1, when present, the lucky one. The adapter's row
		// captions depend on this order.
		list.add(curObj);
		if(luckyObj != null)
		{
			list.add(luckyObj);
		}
	}
	
	private void initView(){
		mTextView.setText("公厕详情");
		mMenuButton.setText("");
		mMenuButton.setVisibility(View.VISIBLE);		
		mDownButton.setVisibility(View.GONE);
		
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ToiletDetailActivity.this.finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.toilet_detail_list_view);
		moreToilet = (RelativeLayout) findViewById(R.id.toilet_detail_bottom);
		moreToilet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the map screen's listener through ToiletActivity's static field, so the
				// list shows the data that listener currently holds.
				ToiletMapListener mapListener = (ToiletMapListener)ToiletActivity.mapListener;
				Intent intent = new Intent(ToiletDetailActivity.this, ToiletListActivity.class);
				intent.putExtra("map_default_list", mapListener.getDefaultList());
				intent.putExtra("map_distance_list", mapListener.getDistanceList());
				intent.putExtra("map_unoccupied_list", mapListener.getUnoccupiedlist());
				intent.putExtra("map_objmap", mapListener.getObjMap());
				intent.putExtra("myposition_lat", mapListener.getMyPosition().latitude);
				intent.putExtra("myposition_lng", mapListener.getMyPosition().longitude);
				intent.putExtra("map_showmarker_id", mapListener.getShowMarkerId());
				intent.putExtra("isFromDetail", true);
				intent.putExtra("map_zoom", myzoom);
				// Request code 0 is what onActivityResult below checks to forward the list's pick.
				startActivityForResult(intent, 0);
			}
		});

	}

	@Override
	public void showNavi(int pos) {
		// Only curObj is checked because pos indexes list, whose row 0 is curObj.
		if(curObj == null)
		{
			UMOUtil.showToast(this, R.string.navi_hint);
			return ;
		}
		Intent intent = new Intent(this, UMORouteActivity.class);
		intent.putExtra("destination", list.get(pos).getAddress());
		intent.putExtra("start_lat", mLatitude);
		intent.putExtra("start_lon", mLongitude);
		intent.putExtra("start_icon", R.drawable.me);
		intent.putExtra("end_lat", list.get(pos).getLatitude());
		intent.putExtra("end_lon", list.get(pos).getLongitude());
		intent.putExtra("end_icon", list.get(pos).getIconId());
		// Route mode 2 is sent here; the list screen's navigation sends mode 0.
		intent.putExtra("mode", 2);
		startActivity(intent);
	}
	
	@Override
	public void showPos(Toilet toilet) {
		Intent intent = new Intent();
		intent.putExtra("id", toilet.getId());
		intent.putExtra("latitude", toilet.getLatitude());
		intent.putExtra("longitude", toilet.getLongitude());
		intent.putExtra("mode", 0);
		intent.putExtra("map_zoom", myzoom);
		// Result code 0 with id, latitude, longitude, mode and zoom is the same layout
		// ToiletListActivity returns.
		setResult(0, intent);
		finish();
	}
	
	@Override
	public void finish(){
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 0 equals Activity.RESULT_CANCELED, so the data null test tells a pick from a
		// plain exit. The list screen attaches data only when a row is selected.
		if (requestCode == 0 && resultCode == 0 && data != null)
		{
			Intent intent = new Intent();
			intent.putExtra("id", data.getStringExtra("id"));
			intent.putExtra("latitude", data.getDoubleExtra("latitude", 0.0));
			intent.putExtra("longitude", data.getDoubleExtra("longitude", 0.0));
			intent.putExtra("mode", data.getIntExtra("mode", 0));
			// The zoom sent back is this screen's own, taken from its launching intent.
			intent.putExtra("map_zoom", myzoom);
			setResult(0, intent);
			super.finish();
		}
	}
}
