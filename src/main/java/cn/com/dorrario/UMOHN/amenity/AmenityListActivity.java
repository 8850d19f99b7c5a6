/*
 * Shows the amenity ids handed over by the map screen as a filterable list and returns the chosen
 * amenity's id and location as the activity result. onCreate reads the full id list, the
 * id-to-marker map and the starting category from the Intent, then fills amenityList, the subset
 * that MyAdapter displays. Both PopMenus report to onItemClick, which clears amenityList and has
 * typeFilter or distanceFilter rebuild it from amenityAllList while reapplying the other filter
 * kept in cur_category or cur_distance. cur_pos and markerId track the highlighted row across
 * filtering, and the overridden finish() turns that selection into the result.
 */
package cn.com.dorrario.UMOHN.amenity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.announcement.PopMenu;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.map.MarkerObject;
import cn.com.dorrario.UMOHN.common.map.UMORouteActivity;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class AmenityListActivity extends UMOActivity implements PopMenu.PopItemClick{

	/**
	 * Ids currently shown, rebuilt from amenityAllList (all ids) and used as keys into objMap.
	 */
	private ArrayList<String> amenityList = new ArrayList<String>();
	private ArrayList<String> amenityAllList = new ArrayList<String>();
	private MyAdapter amenityAdapter;
	/**
	 * Index into amenityList of the highlighted row, or -1 when there is none; finish() and
	 * showNavigation() read it.
	 */
	private int cur_pos = -1;
	private ListView mAmenityListView;

	private LatLng myPosition;
	private HashMap<String, MarkerObject> objMap;
	
	/**
	 * Id of the highlighted amenity; unlike cur_pos it stays valid through filtering, so each
	 * filter uses it to find the row's new index.
	 */
	private String markerId;
	private float myzoom;
	private TextView typeChooser = null;
	private TextView distanceChooser = null;
	
	// 下拉弹出菜单
	private PopMenu typeMenu = null;
	private PopMenu distanceMenu = null;
	
	private static int TYPE_MODE = 1;
	private static int DISTANCE_MODE = 2;
	private static int DIVIDER_NUMBER = 2;
	private int cur_category = AmenityMapListener.DefaultCategory;
	private int cur_Number = 0;
	/**
	 * Active distance limit in meters, -1 for none; typeFilter reapplies it.
	 */
	private double cur_distance = -1;
	
	/**
	 * typeArray labels and typeNumberArray category codes are parallel, so a type menu position
	 * indexes both: position 3 is 修钟表 (watch repair) with code 1005.
	 */
	private String[] typeArray = {"全部","修自行车","修鞋",
			"修钟表","配钥匙","修小家电","缝补","菜场","早餐店","水果店","折扣水果店"};
	
	private int[] typeNumberArray={1000,1002,1003,
			1005,1006,1009,1011,
			1012,1013,1014,1015};
	                                       
	/**
	 * Parallel to distanceArray; -1.0 at position 0 means no limit, the same value that
	 * cur_distance starts with.
	 */
	private String[] distanceArray = {"全部","100米","500米","1000米","2000米"};
	private double[] distanceNumber={-1.0,100.0,500.0,
			1000.0,2000.0};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.amenity_list_activity);
		
		// initView must run first because initSpinner attaches listeners to the chooser views that
		// initView looks up.
		initView();
		initSpinner();
		Intent intent = this.getIntent();
		
		cur_category=intent.getIntExtra("mCategory", AmenityMapListener.DefaultCategory);
		// mNumber is expected to be the typeArray position that matches mCategory; it only chooses
		// the label below.
		cur_Number=intent.getIntExtra("mNumber", 0);
		amenityAllList=intent.getStringArrayListExtra("map_default_list");
		// Values are read back as Amenity, and each id in map_default_list needs an entry here.
		objMap=(HashMap<String, MarkerObject>)intent.getSerializableExtra("map_objmap");
		myPosition=new LatLng(intent.getDoubleExtra("myposition_lat", 0), intent.getDoubleExtra("myposition_lng", 0));
		markerId=intent.getStringExtra("map_showmarker_id");
		myzoom =intent.getFloatExtra("map_zoom", 0);
		
		if(cur_category==AmenityMapListener.DefaultCategory){
			amenityList.addAll(amenityAllList);
			typeChooser.setText("按类型");
		}
		else{
		    // A specific starting category keeps only the amenities with that code, in the order
		    // of the full list.
		    for(int i=0;i<amenityAllList.size();i++){			
			   Amenity thisMarker=(Amenity) objMap.get(amenityAllList.get(i));
			   if(thisMarker.getCategory()==cur_category){
				   amenityList.add(amenityAllList.get(i));
			   }
		     }			
		    typeChooser.setText(typeArray[cur_Number]);
		}
	

			
		// indexOf gives -1 when the marker passed in is not among the listed ids, which leaves no
		// row highlighted.
		if(amenityList!=null && markerId!=null){
			cur_pos=amenityList.indexOf(markerId);
		}
		myPosition=new LatLng(intent.getDoubleExtra("myposition_lat", 0), intent.getDoubleExtra("myposition_lng", 0));
		
		// The adapter takes its row count from amenityList now, so the list must be filled before
		// this point.
		amenityAdapter = new MyAdapter(this, cur_pos);

		mAmenityListView.setAdapter(amenityAdapter);
		mAmenityListView.setSelection(cur_pos);
		mAmenityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A tap only moves the highlight and stays on this screen. The tapped id is kept so
				// that the filters can find the row again.
				cur_pos = position;
				markerId = amenityList.get(cur_pos);
				amenityAdapter.setSelectItem(cur_pos);
				amenityAdapter.notifyDataSetChanged();
			}
		});

	}

	private void initView() {
		mTextView.setText(getString(R.string.amenity_list));

		mMenuButton.setText("");
		// Used as a back button; it goes through the overridden finish(), so a result is still
		// returned.
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AmenityListActivity.this.finish();
			}
		});
		mDownButton.setVisibility(View.GONE);
		
		typeChooser = (TextView) findViewById(R.id.amenity_choose_type);
		distanceChooser = (TextView) findViewById(R.id.amenity_choose_distance);
		mAmenityListView = (ListView) findViewById(R.id.amenity_list_view);
	}
	
	private void initSpinner(){
		 // The mode passed here comes back as the second argument of onItemClick, which tells the
		 // two menus apart.
		 typeMenu = new PopMenu(this,TYPE_MODE ,DIVIDER_NUMBER);
		 distanceMenu = new PopMenu(this,DISTANCE_MODE ,DIVIDER_NUMBER);
		
		 //添加选项名称
		 typeMenu.addItems(typeArray);
		 distanceMenu.addItems(distanceArray);
		 
		 typeMenu.setOnItemClickListener(this);
		 distanceMenu.setOnItemClickListener(this);
		 
		 typeChooser.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				  typeMenu.showAsDropDown(v);				
			}
		 });
		 
		 distanceChooser.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 distanceMenu.showAsDropDown(v);				
				}
		 });
		 
	}

	/**
	 * getCount returns the stored count, not amenityList.size(), so each change to amenityList
	 * must be followed by setCount before notifyDataSetChanged, as both filters do.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int count;
		
		public void setCount(int count) {
			this.count = count;
		}
		
		public MyAdapter(Context context,int cur_pos) {
			this.mInflater = LayoutInflater.from(context);
			this.count=amenityList.size();
			setSelectItem(cur_pos);		
		}

		@Override
		public int getCount() {			
			return count;
		}

		@Override
		public Object getItem(int position) {
			return amenityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int tempPos, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (view == null) {
				viewHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.park_item_layout, null);
				viewHolder.bg = view.findViewById(R.id.park_list_item_bg);
				viewHolder.icon = (ImageView) view
						.findViewById(R.id.park_icon);
				viewHolder.titleText = (TextView) view
						.findViewById(R.id.park_address);
				viewHolder.distanceText = (TextView) view
						.findViewById(R.id.park_distance);
				viewHolder.remainingText = (TextView) view
						.findViewById(R.id.park_remaining);
				
				viewHolder.remainingText.setVisibility(View.GONE);
				viewHolder.showDetail = (TextView) view
						.findViewById(R.id.park_find_pos);
				viewHolder.showNavi = (TextView) view
						.findViewById(R.id.park_navigation);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final Amenity amenity = 
					(Amenity) objMap.get(amenityList.get(tempPos));
			viewHolder.icon.setImageResource(amenity
					.getIconId());
			viewHolder.titleText.setText(amenity.getTitle());

			// Math.round drops the fraction, so 123.6 is shown as "…:124米".
			viewHolder.distanceText.setText(getString(R.string.park_distance)+":"+Math.round(amenity.getDistance())+"米");

			// The highlighted row gets the lighter grey #999999 and every other row gets #6B6B6B.
			if (tempPos == selectItem) {
				viewHolder.bg.setBackgroundColor(Color.parseColor("#999999"));
			} else {
				viewHolder.bg.setBackgroundColor(Color.parseColor("#6B6B6B"));
			}
			viewHolder.showDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The overridden finish() builds a new result from cur_pos and sets it over
					// this one, so cur_pos is pointed at this row to make it the amenity reported.
					cur_pos = tempPos;
					Intent intent = new Intent();
					intent.putExtra("id", amenity.getId());
					intent.putExtra("latitude", amenity.getLatitude());
					intent.putExtra("longitude", amenity.getLongitude());
					intent.putExtra("mode", 0);
					intent.putExtra("map_zoom", myzoom);
					setResult(RESULT_CANCELED, intent);
					AmenityListActivity.this.finish();
				}
			});
			viewHolder.showNavi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// showNavigation reads the row through cur_pos, so cur_pos is set to this row
					// first.
					cur_pos = tempPos;
					showNavigation();
				}
			});

			return view;
		}

		/**
		 * Highlighted position, or -1 for none.
		 */
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

	}

	private void showNavigation() {
		// -1 means no row is highlighted, so the user gets a hint instead of a route.
		if (cur_pos == -1) {
			UMOUtil.showToast(this, R.string.navi_hint);
			return;
		}
		
		// The route runs from the position the map screen passed in to the amenity, and each end
		// has its own marker icon.
		Intent intent = new Intent();
		intent.setClass(this, UMORouteActivity.class);
		Amenity amenity = (Amenity) objMap.get(amenityList.get(cur_pos));
		intent.putExtra("destination", amenity.getTitle());
		intent.putExtra("start_lat", myPosition.latitude);
		intent.putExtra("start_lon", myPosition.longitude);
		intent.putExtra("start_icon", R.drawable.me);
		intent.putExtra("end_lat", amenity.getLatitude());
		intent.putExtra("end_lon", amenity.getLongitude());
		intent.putExtra("end_icon", amenity.getIconId());
		intent.putExtra("mode", 0);
		startActivity(intent);
	}

	static class ViewHolder {
		public View bg;
		public ImageView icon = null;
		public TextView titleText = null;
		public TextView addressText = null;
		public TextView distanceText = null;
		public TextView showNavi = null;
		public TextView showDetail = null;
		public TextView remainingText = null;
	}
	
	@Override
	public void finish(){
		
		// Reports the highlighted row if there is one, else the first listed row, else a
		// zeroResult flag with no location. If a filter leaves three rows and none is highlighted,
		// row 0's id and coordinates are returned. map_zoom is added in every case.
		Intent intent = new Intent();
		if (amenityList != null && cur_pos != -1) {
			intent.putExtra("id", objMap.get(amenityList.get(cur_pos)).getId());
			intent.putExtra("latitude", objMap.get(amenityList.get(cur_pos))
				   .getLatitude());
			intent.putExtra("longitude", objMap.get(amenityList.get(cur_pos))
				   .getLongitude());
			intent.putExtra("mCategory", cur_category);
			intent.putExtra("mNumber", cur_Number);			
	     }else if(amenityList!=null && amenityList.size()>0){
	    	 intent.putExtra("id", objMap.get(amenityList.get(0)).getId());
	    	 intent.putExtra("latitude", objMap.get(amenityList.get(0))
	    			   .getLatitude());
	    	 intent.putExtra("longitude", objMap.get(amenityList.get(0))
	    			   .getLongitude());
	    	 intent.putExtra("mCategory", cur_category);
				intent.putExtra("mNumber", cur_Number);
	     }else if(amenityList.size()==0){
	    	 Log.e("UMOtest", "amenityList: null");	    	
				intent.putExtra("zeroResult", true);

	     }
		intent.putExtra("map_zoom", myzoom);
		// 0 is the value of Activity.RESULT_CANCELED.
		setResult(0, intent);
		super.finish();
	}

	@Override
	public void onItemClick(int pos,int mode) {
		// The list is emptied first because both filters add to amenityList rather than replace
		// it.
		if(amenityList != null && amenityList.size()>0){
			amenityList.clear();
		}
		if(mode == TYPE_MODE) {
			cur_Number=pos;
			typeChooser.setText(typeArray[pos]);
			typeFilter(pos);
		}
		else if(mode == DISTANCE_MODE) {
			distanceChooser.setText(distanceArray[pos]);
			distanceFilter(pos);
		}
		// Both filters have already called setCount, so the list redraws with its new size.
		amenityAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Refills amenityList with the chosen type (all amenities at position 0), then drops those
	 * farther than cur_distance. A distance equal to the limit is kept, matching distanceFilter's
	 * <= test: with a 500 m limit, 500 stays and 501 is removed.
	 */
	private void typeFilter(int pos){
		ArrayList<String> cur_amenityList = new ArrayList<String>();
		if(pos == 0) amenityList.addAll(amenityAllList);
		else if(pos != 0){
			for(int i=0;i<amenityAllList.size();i++){			
				  Amenity thisMarker=(Amenity) objMap.get(amenityAllList.get(i));
				  if(thisMarker.getCategory()==typeNumberArray[pos]){
					   cur_amenityList.add(amenityAllList.get(i));
				  }
		     }
			
		   amenityList.addAll(cur_amenityList);
		}
		
		if(cur_distance != -1){
			ArrayList<String> remove_list = new ArrayList<String>();
			for(int i=0;i<amenityList.size();i++){			
				  Amenity thisMarker=(Amenity) objMap.get(amenityList.get(i));
				  if(thisMarker.getDistance() > cur_distance){
					  remove_list.add(amenityList.get(i));
				  }
		     }
			amenityList.removeAll(remove_list);
		}
		
		// The selection is looked up again because positions shift after filtering; -1 when it
		// is filtered out or there is none.
		cur_pos = markerId != null ? amenityList.indexOf(markerId) : -1;
		amenityAdapter.setSelectItem(cur_pos);
		
		amenityAdapter.setCount(amenityList.size());
		    // Updated last; distanceFilter later uses it to keep only this type. Position 0 stores
		    // 1000.
		    cur_category=typeNumberArray[pos];
		
	}
	
	/**
	 * Stores the limit first so later type changes reapply it, then refills amenityList with the
	 * amenities within that many meters (all of them at position 0). Unless cur_category is the
	 * default, those of any other category are then removed.
	 */
	private void distanceFilter(int pos){
		
		cur_distance = distanceNumber[pos];
		
		ArrayList<String> cur_amenityList = new ArrayList<String>();
		if(pos == 0) amenityList.addAll(amenityAllList);
		else if(pos != 0){
			for(int i=0;i<amenityAllList.size();i++){			
				  Amenity thisMarker=(Amenity) objMap.get(amenityAllList.get(i));
				  if(thisMarker.getDistance() <= distanceNumber[pos]){
					   cur_amenityList.add(amenityAllList.get(i));
				  }
		     }
		   amenityList.addAll(cur_amenityList);
		}
		
		if(cur_category != AmenityMapListener.DefaultCategory){
			ArrayList<String> remove_list = new ArrayList<String>();
			for(int i=0;i<amenityList.size();i++){			
				  Amenity thisMarker=(Amenity) objMap.get(amenityList.get(i));
				  if(thisMarker.getCategory() != cur_category){
					  remove_list.add(amenityList.get(i));
				  }
		     }
			amenityList.removeAll(remove_list);
		}
		
		// Same reselection as in typeFilter, because row positions have changed.
		cur_pos = markerId != null ? amenityList.indexOf(markerId) : -1;
		amenityAdapter.setSelectItem(cur_pos);
		amenityAdapter.setCount(amenityList.size());
		
	}

}
