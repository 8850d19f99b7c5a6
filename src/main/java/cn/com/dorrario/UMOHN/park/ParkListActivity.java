/*
 * Shows a list of parks that the caller passes in through intent extras, lets the user pick one,
 * switch the ordering, start a route, or return the chosen park. The extras hold three orderings
 * of marker ids plus a map from id to park object. onCreate reads them and initArrayList points
 * parkList at the ordering for the current mode and finds markerId in it. MyAdapter draws each row
 * by looking its id up in objMap. The selection is shared through cur_pos, markerId and the
 * adapter's selectItem, and finish() hands the selected park back to the caller.
 */
package cn.com.dorrario.UMOHN.park;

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
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.map.MarkerObject;
import cn.com.dorrario.UMOHN.common.map.UMORouteActivity;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class ParkListActivity extends UMOActivity {
	private ListView mParkListView;
	private MyAdapter parkAdapter;
	private ArrayList<String> defaultList;
	private ArrayList<String> distanceList;
	private ArrayList<String> unoccupiedList;
	private HashMap<String, MarkerObject> objMap;
	private String markerId;
	/**
	 * Index into parkList of the selected row, or -1 for no selection. Both showNavigation and
	 * finish test it before indexing.
	 */
	private int cur_pos =-1;
	private int count;
	public static final int DefaultList=0;
	public static final int DistanceList=1;
	public static final int UnoccupiedList=2;
	/**
	 * Starts at 0, which is DefaultList, so the first initArrayList call uses defaultList.
	 */
	private int mode;
	private LatLng myPosition;
	private TextView distanceView = null;
	private TextView unoccupied = null;
	private boolean isFromDetail=false;
	private Button mNaviButton;
	private Spinner mSpinner;
	private ArrayList<String> parkList;
	private float myzoom;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.park_list_activity);
		initView();
		Intent intent = getIntent();
		isFromDetail=intent.getBooleanExtra("isFromDetail", false);
		// Not used for display here. It is only carried back in the result extras.
		myzoom=intent.getFloatExtra("map_zoom", 0);
		defaultList = intent.getStringArrayListExtra("map_default_list");
		distanceList = intent.getStringArrayListExtra("map_distance_list");
		unoccupiedList = intent.getStringArrayListExtra("map_unoccupied_list");
		objMap = (HashMap<String, MarkerObject>) intent.getSerializableExtra("map_objmap");
		markerId = intent.getStringExtra("map_showmarker_id");
		// The row count comes from defaultList alone and is never changed. The other two orderings
		// are later read at indices below this size.
		if(defaultList!=null){
			count = defaultList.size();
		}else{
			count =0;
		}
		// Missing extras give coordinates of 0, 0.
		myPosition = new LatLng(intent.getDoubleExtra("myposition_lat", 0),intent.getDoubleExtra("myposition_lng", 0));
		// This runs while parkAdapter is still null, so it only sets cur_pos to markerId's index
		// in defaultList. That index then becomes the adapter's first highlight, for example
		// markerId at index 2 highlights row 2.
		initArrayList();
		parkAdapter=new MyAdapter(this,count,cur_pos);
		mParkListView.setAdapter(parkAdapter);
		mParkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				cur_pos=position;
				// setSelectItem also stores this row's id in markerId, so a later ordering switch
				// keeps the same park selected.
				parkAdapter.setSelectItem(cur_pos);
				parkAdapter.notifyDataSetChanged();
			}
		});
		unoccupied.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// initArrayList recomputes cur_pos as markerId's index in the new ordering. A park
				// at row 2 by default may move to row 0 here.
				mode=UnoccupiedList;
				initArrayList();
				
			}
		});
		distanceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mode=DistanceList;
				initArrayList();
				
			}
		});
	}
	private void initView(){
		distanceView = (TextView) findViewById(R.id.park_choose_distance);
		unoccupied = (TextView) findViewById(R.id.park_choose_unoccupied);
		// These header widgets belong to UMOActivity and are filled in by baseSetContentView.
		this.mMenuButton.setText("");
		this.mTextView.setText(getString(R.string.park_list));
		this.mDownButton.setVisibility(View.GONE);
		mParkListView = (ListView) findViewById(R.id.park_list_view);
	}
	private void initArrayList(){
		// An unknown mode leaves parkList as it was.
		switch(mode){
			case ParkListActivity.DefaultList:
				parkList=defaultList;
				break;
			case ParkListActivity.DistanceList:
				parkList=distanceList;
				break;
			case ParkListActivity.UnoccupiedList:
				parkList=unoccupiedList;
				break;
		}
		if(parkList!=null){
			// indexOf gives -1 when markerId is null or absent, which clears the selection.
			cur_pos =parkList.indexOf(markerId);
			if(parkAdapter!=null){
				parkAdapter.setSelectItem(cur_pos);
				parkAdapter.notifyDataSetChanged();
			}
		}
	}
	private void showNavigation(){
		if(cur_pos==-1){
			UMOUtil.showToast(this,R.string.navi_hint);
		}else{
			Intent intent = new Intent(this, UMORouteActivity.class);
			// Values in objMap are cast to Park, so a non-Park MarkerObject here throws
			// ClassCastException.
			Park park = (Park)objMap.get(parkList.get(cur_pos));
			intent.putExtra("destination", park.getAddress());
			intent.putExtra("start_lat",myPosition.latitude);
			intent.putExtra("start_lon", myPosition.longitude);
			intent.putExtra("start_icon", R.drawable.me);
			intent.putExtra("end_lat", park.getLatitude());
			intent.putExtra("end_lon", park.getLongitude());
			intent.putExtra("end_icon", park.getIconId());
			startActivity(intent);
		}
	}
	@Override
	public void finish() {
		// Extras are written onto this activity's own intent and handed back only when a row is
		// selected. With cur_pos at -1 no result is set.
		if(parkList!=null  && cur_pos !=-1){
			Intent intent = getIntent();
			intent.putExtra("id",objMap.get(parkList.get(cur_pos)).getId());
			intent.putExtra("latitude", objMap.get(parkList.get(cur_pos)).getLatitude());
			intent.putExtra("longitude", objMap.get(parkList.get(cur_pos)).getLongitude());
			intent.putExtra("mode", mode);
			intent.putExtra("map_zoom", myzoom);
			// Result code 0 is RESULT_CANCELED, so the caller receives data under a cancelled
			// result.
			setResult(0, intent);
		}
		super.finish();
	}
	/**
	 * Serves rows by position through the outer parkList and objMap. Its count is fixed at
	 * construction, so switching orderings reorders the rows without changing how many there are.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int count;
		private int selectItem = -1;
		public MyAdapter(Context context,int count,int cur_pos) {
			mInflater = LayoutInflater.from(context);
			this.count=count;
			this.setSelectItem(cur_pos);
		}
		@Override
		public int getCount() {
			 	return count;
		}
		@Override
		public Object getItem(int position) {
			return 0;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when none is being recycled. The ViewHolder tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.park_item_layout, null);
				holder.bg = convertView.findViewById(R.id.park_list_item_bg);
				holder.icon = (ImageView) convertView.findViewById(R.id.park_icon);
				holder.addressText = (TextView) convertView.findViewById(R.id.park_address);
				holder.remainText = (TextView) convertView.findViewById(R.id.park_remaining);
				holder.distanceText = (TextView) convertView.findViewById(R.id.park_distance);
				holder.showDetail = (TextView) convertView.findViewById(R.id.park_find_pos);
				holder.showNavi = (TextView) convertView.findViewById(R.id.park_navigation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Park park = (Park) objMap.get(parkList.get(position));
			// The selected row gets the lighter grey. Every other row is reset to the darker grey,
			// so recycled views don't keep an old highlight.
			if(position==selectItem){
				holder.bg.setBackgroundColor(Color.parseColor("#999999"));
			}else{
				holder.bg.setBackgroundColor(Color.parseColor("#6B6B6B"));
			}
			holder.icon.setImageResource(park.getIconId());
			holder.addressText.setText(park.getAddress());
			holder.remainText.setText(getString(R.string.park_remaining_status)+":"+park.getRemaining());
			holder.distanceText.setText(getString(R.string.park_distance)+":"+park.getDistance()+"米");
			// This sets its own result intent with mode fixed to DefaultList. Because cur_pos is
			// set first, finish() then hands back getIntent() with the same park and the current
			// mode instead.
			holder.showDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cur_pos=position;
					Intent intent = new Intent();
					intent.putExtra("id",park.getId());
					intent.putExtra("latitude", park.getLatitude());
					intent.putExtra("longitude", park.getLongitude());
					intent.putExtra("mode", ParkListActivity.DefaultList);
					intent.putExtra("map_zoom", myzoom);
					setResult(RESULT_CANCELED,intent);
					finish();
				}
			});
			holder.showNavi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This sets cur_pos without calling setSelectItem, so neither the highlight
					// nor markerId changes before the route screen opens.
					cur_pos=position;
					showNavigation();
				}
			});
			return convertView;
		}
		/**
		 * With -1, markerId keeps its last value. Any other index must be valid in parkList, which
		 * holds here because cur_pos only leaves -1 after parkList is found non-null.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			if(selectItem != -1)
				markerId=parkList.get(selectItem);
		}
	}
	static class ViewHolder {
		View bg;
		ImageView icon;
		TextView addressText;
		TextView remainText;
		TextView distanceText;
		TextView showDetail;
		TextView showNavi;
		TextView typeText;
	}

}
