/*
 * Shows public bicycle stops on the shared map screen and adds a search dialog that filters them.
 * The constructor sets the list screen name, the radius bounds and one legend entry before the
 * activity has a context. onCreate then builds the dialog and registers the map listener for the
 * map-loaded event. Both dialog actions pass their input to the map listener through the
 * MarkerFilter interface, close the dialog and then trigger mDownButton's click handler. The casts
 * of mapListener in this class expect the BicyclingMapListener that initMapListener creates.
 */
package cn.com.dorrario.UMOHN.bicycling;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.amenity.LineGridView;
import cn.com.dorrario.UMOHN.common.UMOImageButton;
import cn.com.dorrario.UMOHN.common.map.MarkerFilter;
import cn.com.dorrario.UMOHN.common.map.UMOMapActivity;
import cn.com.dorrario.UMOHN.common.map.UMOMapListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 *公共自行车页面
 */
public class BicyclingActivity extends UMOMapActivity {
	private GridView gridView = null;
	private EditText searchText = null;
	private Button searchButton = null;
	private Dialog dialog = null;
	
	public BicyclingActivity(){
		super();
		
		// Fully qualified name of the list screen; BikeActivity is also the class the map listener
		// opens from a marker's info window.
		mListActivityName = "cn.com.dorrario.UMOHN.bicycling.BikeActivity";
		
		// Bounds that initMapListener interpolates between to get the listener's radius; the
		// network request sends no radius limit, so this radius only drives the client-side
		// distance filter.
		maxRadius = 1000;
		minRadius = 500;
		initExampleList();
	}
	
	/**
	 * Adds the single legend entry for bike stops. The string comes from the application instance
	 * because the activity has no base context while its constructor runs.
	 */
	private void initExampleList() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.bus_bikestop);
		map.put("text", UMOApplication.getInstance().getString(R.string.busstop_type_bike));
		exampleList.add(map);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTextView.setText(getString(R.string.bicycling_title));
		mMenuButton.setVisibility(View.VISIBLE);
		search.setVisibility(View.GONE);
		
		initDialogView();
		
		/*
		 * 地图初始化完成，开始初始化相关控件
		 */
		mDownButton.setVisibility(View.VISIBLE);
		
		//绑定地图加载完成监听器
		aMap.setOnMapLoadedListener((BicyclingMapListener)mapListener);
	}
	
	/**
	 * 初始化搜索对话框
	 */
	@SuppressLint("NewApi")
	private void initDialogView(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.bicycling_search_view, null);
		
		// The casts expect the inflated layout to use LineGridView and UMOImageButton for these
		// ids, while the fields keep the wider types.
		gridView = (LineGridView)view.findViewById(R.id.grid_view);
		searchText = (EditText)view.findViewById(R.id.search_edittext);
		searchButton = (UMOImageButton)view.findViewById(R.id.search_button);
		
		dialog = new Dialog(this); //创建对话框
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true); //设置可通过单击对话框之外的区域关闭对话框
		gridView.setVerticalScrollBarEnabled(false);
		
		// Grid position 0 is the all-stops entry and position 1 the bike stop type; the click
		// handler below turns positions into category codes in that order.
		ArrayList<Map<String,String>> grid = new ArrayList<Map<String,String>>();
		Map<String,String> map = new HashMap<String,String>();
		map.put("title", getString(R.string.bicycling_total));
		grid.add(map);
		
		map = new HashMap<String,String>();
		map.put("title", getString(R.string.busstop_type_bike));
		grid.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this, grid, R.layout.bicycling_search_item, new String[]{"title"}, new int[]{R.id.title});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//当前的定义是多一个总的选项，所以比正常的定义多一个position.
				if(position >= 1 && position <= 4){
					// Turns grid positions into category codes: position 1 becomes 3002, while
					// position 0 stays 0, which equals BicyclingMapListener.DefaultCategory and so
					// lets the filter keep stops of any type.
					position = position + 3001;
				}
				
				// The typed text is stored before filtering, so a category search also matches
				// that text against stop names and addresses.
				String searchTxt = searchText.getText().toString();
				
				((MarkerFilter)mapListener).setSearchText(searchTxt);
				((MarkerFilter)mapListener).searchByCategory(position);

				dialog.dismiss();
				
				mDownButton.callOnClick();
			}
			
		});
		
		searchButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A text search resets the category to DefaultCategory first, so it matches stops
				// of every type.
				String searchTxt = searchText.getText().toString();
				
				((MarkerFilter)mapListener).setSearchCategory(BicyclingMapListener.DefaultCategory);
				((MarkerFilter)mapListener).searchByText(searchTxt);
				
				dialog.dismiss();
				
				mDownButton.callOnClick();
			}
			
		});
		
		//添加对话框参数
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected UMOMapListener initMapListener() {
		BicyclingMapListener listener = new BicyclingMapListener(this, aMap, mAMapLocManager, mSeekBar);
		
		// Linear interpolation between the bounds: with a progressRate of 0.5 this gives (1000 -
		// 500) * 0.5 + 500 = 750.
		listener.radius = (maxRadius - minRadius) * UMOApplication.progressRate + minRadius;
		
		return listener;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//控制查找频率
		mDownButton.setClickable(false);
		// Runs on the main thread one second later.
		Runnable task = new Runnable() {
			public void run() {
				mDownButton.setClickable(true);
			}
		};
		// Clicks on mDownButton are ignored for one second after each resume, which limits how
		// often a search can be started.
		mDownButton.postDelayed(task, 1000);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v == search){
			dialog.show();
			
			// Focus is requested after show() so that the text field inside the dialog window
			// receives it.
			searchText.setFocusable(true);
			searchText.setFocusableInTouchMode(true);
			searchText.requestFocus();
			Runnable task = new Runnable() {
				public void run() {
					InputMethodManager inputManager =
			                (InputMethodManager)searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			            inputManager.showSoftInput(searchText, 0);
				}
			};
			// The keyboard request waits 200 ms in the view's queue, which gives the dialog time
			// to appear before showSoftInput is called.
			searchText.postDelayed(task,  200);
		}
	}
}
