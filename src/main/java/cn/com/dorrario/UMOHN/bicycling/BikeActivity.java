/*
 * Lists the bike stops handed over by the map screen, with the clicked stop first, and lets the
 * user send a stop back to the map, call a number or open a route. onCreate builds the views, then
 * the list data from the intent extras, then the adapter; initData must run first because it fills
 * the list the adapter receives. The activity registers itself with the adapter as its
 * BikeInterface. Each return to the map uses result code 0 and carries an id, coordinates, a mode
 * and the zoom the map had when this screen opened.
 */
package cn.com.dorrario.UMOHN.bicycling;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.busstop.Busstop;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.map.MarkerObject;
import cn.com.dorrario.UMOHN.common.map.UMORouteActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公共自行车列表
 */
public class BikeActivity extends UMOActivity implements
		BikeAdapter.BikeInterface {

	private ListView listView = null;

	private BikeAdapter adapter;

	// 当前地图点击的对象
	private Busstop selectedObj;

	private List<Busstop> bikelist = new ArrayList<Busstop>();

	private float myzoom;
	private double mLatitude;
	private double mLongitude;

	/**
	 * onCreate 方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.busstop_bike_layout);

		initView();
		initData();
		initListView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTextView.setText("租车点列表");
		mMenuButton.setText("");
		mMenuButton.setVisibility(View.VISIBLE);
		mDownButton.setVisibility(View.GONE);

		// The menu button acts as the back control and only closes this screen.
		mMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.bike_detail_list_view);
	}

	/**
	 * 初始化列表数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		// 获取从地图页传递过来的数据
		Intent oldIntent = getIntent();

		// Missing extras fall back to zero for zoom and coordinates; a missing stop leaves
		// selectedObj null.
		myzoom = oldIntent.getFloatExtra("map_zoom", 0);

		// 从前一个页面获取当前用户点击的对象对象
		selectedObj = (Busstop) oldIntent.getSerializableExtra("cur_obj");

		mLatitude = oldIntent.getDoubleExtra("start_lat", 0);
		mLongitude = oldIntent.getDoubleExtra("start_lon", 0);

		HashMap<String, MarkerObject> objMap = (HashMap<String, MarkerObject>) oldIntent
				.getSerializableExtra("map_objmap");

		// objlist gives the display order, and map_objmap resolves each id in it to its stop.
		List<String> alllist = oldIntent.getStringArrayListExtra("objlist");

		int icount = alllist.size();
		int icountBike = 0;
		bikelist.clear();

		if (selectedObj != null) {
			bikelist.add(selectedObj);
		}

		// This entry with id "#0" and type 0 is always added, right after the clicked stop or
		// first when none was clicked.
		Busstop placeholder = new Busstop("#0", "", "", 0, 0, 0, "", "");
		placeholder.setType(0);
		bikelist.add(placeholder);

		for (int i = 0; i < icount; i++) {
			Busstop busstop = ((Busstop) objMap.get(alllist.get(i)));

			// With a clicked stop, every other stop follows in list order and the clicked one is
			// skipped so it appears once. Example: ids a, b, c with b clicked give b, #0, a, c;
			// with no click they give #0, a, b, c.
			if (selectedObj != null
					&& !selectedObj.getId().equals(busstop.getId())) {
				bikelist.add(busstop);
			}

			// 如果点击列表Id不存在，则全部添加在列表中
			if (selectedObj == null) {
				bikelist.add(busstop);
			}

			icountBike++;
		}

		// A size of 1 means only the placeholder is present, which happens only when no stop was
		// clicked and the id list was empty; the list background then becomes transparent.
		if (bikelist.size() == 1) {
			findViewById(R.id.bike_list_view).setBackgroundColor(
					Color.parseColor("#00000000"));
		}
	}

	/**
	 * 初始化 bikelist 列表内容
	 */
	private void initListView() {
		// The adapter is created once; later calls only notify the existing adapter that bikelist
		// changed.
		if (adapter == null) {
			adapter = new BikeAdapter(this, bikelist, selectedObj);
			adapter.setBikeInterface(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示点的位置，将选中的BUS ID Latitude Longitude传递给地图
	 */
	public void showPos(Busstop busstop) {
		// 将选中点的位置告诉地图界面，关闭自己，返回地图界面

		Intent intent = new Intent();
		// The chosen stop's id and coordinates go back to the map, with mode 0 and the zoom read
		// in initData.
		intent.putExtra("id", busstop.getId());
		intent.putExtra("latitude", busstop.getLatitude());
		intent.putExtra("longitude", busstop.getLongitude());
		intent.putExtra("mode", 0);
		// 保留地图原来的缩放参数
		intent.putExtra("map_zoom", myzoom);
		setResult(0, intent);// 本页面回传结果数据

		finish();

	}

	/**
	 * 拨打电话，dialog上显示电话号码，确认后拨打
	 */
	public void callPhone(final String phoneNumber) {
		UMOUtil.showDialog(this, "拨打 " + phoneNumber, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This runs only after the user confirms the dialog; ACTION_CALL dials without a
				// further step and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 从列表中选择了数据项，按照地图上数据的选中做，
		if (requestCode == 0 && resultCode == 0 && intent != null) {
			// A result from a child screen started with request code 0 is forwarded as this
			// screen's own result, with this screen's stored zoom, and this screen closes so the
			// map receives the choice directly.
			Intent newIntent = new Intent();
			newIntent.putExtra("id", intent.getStringExtra("id"));
			newIntent.putExtra("latitude",
					intent.getDoubleExtra("latitude", 0));
			newIntent.putExtra("longitude",
					intent.getDoubleExtra("longitude", 0));
			newIntent.putExtra("mode", intent.getIntExtra("mode", 0));
			newIntent.putExtra("map_zoom", myzoom);
			setResult(0, newIntent);// 本页面回传结果数据

			super.finish();
		}
	}

	/**
	 * 显示导航路线
	 *
	 * @param marker
	 *            导航目的地
	 */
	private void showNavigation(final Busstop marker) {
		// A null stop only shows a hint; otherwise the route screen gets the user's position from
		// the map as its start, the stop as its end, and mode 2.
		if (marker == null) {
			UMOUtil.showToast(this, R.string.navi_hint);
		} else {
			// 跳转至导航页面
			Intent intent = new Intent(this, UMORouteActivity.class);

			intent.putExtra("destination", marker.getAddress());

			// 起始地址

			intent.putExtra("start_lat", mLatitude);
			intent.putExtra("start_lon", mLongitude);
			intent.putExtra("start_icon", R.drawable.me);

			intent.putExtra("end_lat", marker.getLatitude());
			intent.putExtra("end_lon", marker.getLongitude());
			intent.putExtra("end_icon", marker.getIconId());

			// 导航模式
			intent.putExtra("mode", 2);

			startActivity(intent);
		}
	}

	/**
	 * 显示导航路线
	 *
	 * @param marker
	 */

	public void showNavi(Busstop marker) {

		// Public entry point that passes straight through to the private showNavigation.
		showNavigation(marker);
	}
}
