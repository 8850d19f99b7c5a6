/*
 * Searches bus lines by the name passed in the intent extra "key" and lists the matches in an
 * expandable list, where each line opens to show its stations. The asynchronous map search reports
 * back to onBusLineSearched. That callback keeps only lines whose names start with a fixed prefix,
 * strips the prefix and hands the rest to BusLineExpAdapter. Only one group may be expanded at a
 * time. Expanding a group enables the tvCat button, which opens BusLineResultMapActivity for the
 * selected line, and collapsing it disables the button again. When no by-name result is displayed,
 * a no-data message appears.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;

import java.util.ArrayList;
import java.util.List;

public class BusLineResultActivity extends UMOActivity implements BuslineAdapter.BuslineInterface, BusLineSearch.OnBusLineSearchListener {
	/**
	 * The city code passed to every line query.
	 */
	String cityCode="0573";
	private int page = 0;
	private List<BusLineItem> lineItems = null;

	private BuslineAdapter adapter;

	private BusLineQuery busLineQuery;
	private BusLineSearch busLineSearch;
	TextView tvKey;
	TextView tvNoData;
	String key;
	ProgressBar progressBar;
	ExpandableListView expandableListView;
	TextView tvCat;
	private BusLineExpAdapter busLineExpAdapter;
	private BusLineResult busLineResult;
	/**
	 * Set on every group click; since only one group stays open, it names the expanded line
	 * whenever the button is enabled.
	 */
	private int groupId = 0;
	List<BusLineItem> shownLineItems;
	
	/**
	 * Starts true and is cleared once a by-name search returns lines.
	 */
	boolean isNoData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.busline_layout);
		initView();
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		// Without a key no search runs and the list stays hidden.
		if (key != null) {
			tvKey.setText(key+"   ");
			searchLine();
			expandableListView.setVisibility(View.GONE);
			tvNoData.setVisibility(View.GONE);
		}
	}

	private void initView(){
		
		mTextView.setText("自定义公交线路");
		mMenuButton.setText("");
		mMenuButton.setVisibility(View.VISIBLE);
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvKey = (TextView) findViewById(R.id.busstop_name_textview);
		progressBar = (ProgressBar) findViewById(R.id.id_all_pb);
		tvNoData = (TextView) findViewById(R.id.id_tv_all_noData);
		
		expandableListView = (ExpandableListView) findViewById(R.id.id_lv_busline__list1);
		expandableListView.setGroupIndicator(null);
		
		tvCat = (TextView) findViewById(R.id.tv_busline_find_pos);
		// Starts grey with a no-op listener; group clicks switch it on and off.
		tvCat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tvCat.setTextColor(getResources().getColor(R.color.aduio_normal));
		expandableListView.setVisibility(View.GONE);

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				//判断改变按钮颜色
				boolean groupExpanded = expandableListView.isGroupExpanded(groupPosition);
				// The click arrives before the toggle, so a group not yet expanded is about to
				// open: the button turns white and gets the map listener. Clicking an open group
				// greys the button and removes its listener.
				if (!groupExpanded) {
					tvCat.setTextColor(getResources().getColor(R.color.white));
					tvCat.setOnClickListener(new TvCatOnclickListener());
				}else {
					tvCat.setTextColor(getResources().getColor(R.color.aduio_normal));
					tvCat.setOnClickListener(null);
				}
				groupId = groupPosition;
				// Returning false lets the list perform its default expand or collapse.
				return false;
			}
		});
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {

				int groupCount = expandableListView.getExpandableListAdapter().getGroupCount();
				// Collapses every other group so at most one line is open, keeping groupId and the
				// button state in step.
				for (int i = 0; i < groupCount; i++) {
					if (groupPosition!=i) {
						expandableListView.collapseGroup(i);
					}
				}

			}
		});
	}
	public void searchLine() {
		page = 0;
		showProgressDialog();
		 
	
		        
				// Asks for page 0, up to 10 lines matched by name in cityCode; results come back
				// through onBusLineSearched on this activity.
				busLineQuery = new BusLineQuery(key, BusLineQuery.SearchType.BY_LINE_NAME, cityCode);

		busLineQuery.setPageSize(10);
		busLineQuery.setPageNumber(page);
		
		busLineSearch = new BusLineSearch(this, busLineQuery);
		busLineSearch.setOnBusLineSearchListener(this);
		busLineSearch.searchBusLineAsyn();
	}
	
	private void showProgressDialog() {
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public void showDetial(Busline busline) {
		

	}
	class TvCatOnclickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v==tvCat) {
				// groupId indexes shownLineItems, the filtered list behind the adapter, not lineItems.
				BusLineItem group = shownLineItems.get(groupId);
				if (group!=null) {
					Intent intent = new Intent(BusLineResultActivity.this,BusLineResultMapActivity.class );
					// The whole BusLineItem travels to the map screen as an intent extra.
					intent.putExtra("busLineItem", group);
					startActivity(intent);
				}
			}
		}
	}
	
	// 公交线路查询回调
		@Override
		public void onBusLineSearched(BusLineResult result, int rCode) {
			// The progress bar is hidden and the map button shown whatever the result code.
			progressBar.setVisibility(View.GONE);
			tvCat.setVisibility(View.VISIBLE);
			if (rCode == 0) {
				// Results are used only for rCode 0, and only when their query equals the current
				// busLineQuery, so a reply to an older query is ignored.
				if (result != null && result.getQuery() != null
						&& result.getQuery().equals(busLineQuery)) {
					if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME) {
						if (result.getPageCount() > 0&&result.getBusLines()!=null&&result.getBusLines().size()>0) {
							busLineResult = result;
							lineItems = result.getBusLines();
							showResultList(lineItems);
							isNoData = false;
						} 
					} else if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_ID) {
						busLineResult = result;
						lineItems = busLineResult.getBusLines();
					}
				}
			}
			// The message appears whenever no by-name result has been displayed, including for any
			// nonzero result code.
			if (isNoData) {
				tvNoData.setText("暂无此线路信息!");
				tvNoData.setVisibility(View.VISIBLE);
			}
		}

		public void showResultList(List<BusLineItem> busLineItems) {
			shownLineItems = new ArrayList<BusLineItem>();
			if (busLineItems != null && !busLineItems.isEmpty()) {
				for (BusLineItem item : busLineItems) {
					// Only names starting with the two-character prefix are kept, and substring(2)
					// cuts it off, so the prefix followed by "1路" shows as "1路". Items are renamed
					// in place, so lineItems holds the shorter names too.
					if (item.getBusLineName().startsWith("海宁")) {
						item.setBusLineName(item.getBusLineName().substring(2));
						shownLineItems.add(item);
					}
				}
				// A new adapter replaces the old one on each result; if the filter keeps nothing,
				// the list is still made visible, empty.
				busLineExpAdapter = new BusLineExpAdapter(BusLineResultActivity.this, shownLineItems);
				expandableListView.setAdapter(busLineExpAdapter);
				expandableListView.setVisibility(View.VISIBLE);
			}
		}
}
