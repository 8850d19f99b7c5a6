/*
 * Lists the toilets the map screen passed in, ordered by the ids in "map_default_list", and looks
 * each one up in the id-to-marker map. Tapping a row highlights it. A row's locate action returns
 * that toilet's id, coordinates and zoom as result 0, and its navigate action opens the route
 * screen. cur_pos is shared by the list, the adapter and finish. It is -1 until a row is chosen or
 * the marker passed in is found, and finish returns the selection whenever it is set.
 */
package cn.com.dorrario.UMOHN.toilet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.map.MarkerObject;
import cn.com.dorrario.UMOHN.common.map.UMORouteActivity;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class ToiletListActivity extends UMOActivity {
	
	private Button mNaviButton;
	private ListView mToiletListView;	
	private MyAdapter toiletAdapter;
	/**
	 * -1 means nothing is selected; any other value indexes toiletList.
	 */
	private int cur_pos = -1;
	private int count = 0;
	private boolean isFromDetail = false;
	private HashMap<String, MarkerObject> objMap;
	private float myzoom;
	private LatLng myPosition;
	private ArrayList<String> toiletList;
	private String markerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.toilet_list_activity);
		initView();

		Intent intent = getIntent();
		isFromDetail = intent.getBooleanExtra("isFromDetail", false);
		myzoom = intent.getFloatExtra("map_zoom", 0);
		toiletList = intent.getStringArrayListExtra("map_default_list");
		// Unchecked cast. Entries under the listed ids are expected to be Toilet objects, since
		// getView and showNavigation cast them.
		objMap = (HashMap<String, MarkerObject>) intent.getSerializableExtra("map_objmap");
		myPosition = new LatLng(intent.getDoubleExtra("myposition_lat", 0), intent.getDoubleExtra("myposition_lng", 0));
		markerId = intent.getStringExtra("map_showmarker_id");
		if(toiletList != null)
		{
			count = toiletList.size();
			if(markerId != null)
			{
				// indexOf returns -1 when the shown marker is not in the list, which leaves
				// nothing selected.
				cur_pos = toiletList.indexOf(markerId);
			}
		}
		else
		{
			count = 0;
		}
		myPosition = new LatLng(intent.getDoubleExtra("myposition_lat", 0), intent.getDoubleExtra("myposition_lng", 0));
		toiletAdapter = new MyAdapter(this, count, cur_pos);
		mToiletListView.setAdapter(toiletAdapter);
		mToiletListView.setSelection(cur_pos);
		mToiletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row tap only moves the highlight; the result is sent when the screen finishes.
				cur_pos = position;
				toiletAdapter.setSelectItem(cur_pos);
				toiletAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void initView(){
		mTextView.setText(getString(R.string.toilet_list_title));
		mMenuButton.setText("");		
		mDownButton.setVisibility(View.GONE);
		mToiletListView = (ListView) findViewById(R.id.toilet_list_view);
	}
	
	private void showNavigation(){
		// Navigation needs a selection; without one only the hint toast is shown.
		if(cur_pos == -1)
		{
			UMOUtil.showToast(this, R.string.navi_hint);
		}
		else
		{
			Intent intent = new Intent(this, UMORouteActivity.class);
			Toilet toilet = (Toilet) objMap.get(toiletList.get(cur_pos));
			intent.putExtra("destination", toilet.getAddress());
			intent.putExtra("start_lat", myPosition.latitude);
			intent.putExtra("start_lon", myPosition.longitude);
			intent.putExtra("start_icon", R.drawable.me);
			intent.putExtra("end_lat", toilet.getLatitude());
			intent.putExtra("end_lon", toilet.getLongitude());
			intent.putExtra("end_icon", toilet.getIconId());
			intent.putExtra("mode", 0);
			startActivity(intent);
		}
	}

	@Override
	public void finish(){
		// Writes the selected marker's id, position and zoom into the launching intent and hands
		// it back before closing. This is skipped when nothing is selected.
		if(toiletList != null && cur_pos != -1 )
		{
			Intent intent = getIntent();
			// The result reuses the launching intent, so every extra it arrived with goes back
			// along with id, coordinates and zoom. No mode is added; ToiletDetailActivity reads a
			// missing mode as 0.
			intent.putExtra("id", (objMap.get(toiletList.get(cur_pos))).getId());
			intent.putExtra("latitude", (objMap.get(toiletList.get(cur_pos))).getLatitude());
			intent.putExtra("longitude", (objMap.get(toiletList.get(cur_pos))).getLongitude());
			intent.putExtra("map_zoom", myzoom);
			setResult(0, intent);
		}
		super.finish();
	}

	static class ViewHolder {
		public View bg;
		public ImageView icon;
		public TextView titleText;
		public TextView addressText;
		TextView showDetail;
		TextView showNavi;
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int count;
		/**
		 * The highlighted row. It starts at the preselected cur_pos and follows row taps through
		 * setSelectItem.
		 */
		private int selectItem = -1;
		
		public MyAdapter(Context context, int n, int pos) {
			mInflater = LayoutInflater.from(context);
			this.count = n;
			setSelectItem(pos);
		}

		@Override
		public int getCount() {
			return count;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns 0 rather than the toilet; getView finds each toilet through toiletList and
			// objMap instead.
			return 0;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.toilet_item_layout, null);
				holder.bg = convertView.findViewById(R.id.toilet_list_item_bg);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.toilet_icon);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.toilet_title);
				holder.addressText = (TextView) convertView
						.findViewById(R.id.toilet_address);
				holder.showDetail = (TextView) convertView.findViewById(R.id.toilet_find_pos);
				holder.showNavi = (TextView) convertView.findViewById(R.id.toilet_navigation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// position stays within toiletList because count was taken from that list's size in
			// onCreate.
			final Toilet toilet = (Toilet) objMap.get(toiletList.get(position));

			holder.icon.setImageResource(toilet.getIconId());
			holder.titleText.setText(toilet.getTitle());
			holder.addressText.setText(toilet.getAddress());
			// Both colours are set on every bind, so a reused view never keeps another row's
			// highlight.
			if (position == selectItem) {
				holder.bg.setBackgroundColor(Color.parseColor("#999999"));
			} else {
				holder.bg.setBackgroundColor(Color.parseColor("#6B6B6B"));
			}
 			holder.showDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// finish reads cur_pos and, now that it is set, replaces the result set here
					// with the launching intent carrying the same id, coordinates and zoom. So the
					// mode extra put here does not reach the caller.
					cur_pos = position;
					Intent intent = new Intent();
					intent.putExtra("id", toilet.getId());
					intent.putExtra("latitude", toilet.getLatitude());
					intent.putExtra("longitude", toilet.getLongitude());
					intent.putExtra("mode", 0);
					intent.putExtra("map_zoom", myzoom);
					setResult(0, intent);
					finish();
				}
			});
			holder.showNavi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// showNavigation reads cur_pos, so it must be updated before the call.
					cur_pos = position;
					showNavigation();
				}
			});
			
			return convertView;
		}
	
		public void setSelectItem(int i) {
			selectItem = i;
		}
	}
}
