/*
 * Shows a paged list of uploaded dossiers from a capture-history endpoint, filtered by type,
 * status and start date picked in three pop-up menus. Every request goes through one shared JSON
 * response handler. Before each request, initFlag is set so that the handler knows whether to bind
 * the adapter (first load), clear the list (refresh) or append (load more). The handler fills
 * dossierItems, the same list the adapter displays, then setupListView sets pull-up loading and,
 * after refreshes and load-more, stamps the refresh time. Opening the screen also resets stored
 * capture counters unless a flag marks a recent submit.
 */
package cn.com.dorrario.UMOHN.capture;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.announcement.PopMenu;
import cn.com.dorrario.UMOHN.capture.ui.CaptureAllAdapter;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListView;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;

import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the adapter's item taps, the list's pull-down and pull-up gestures,
 * and the selections in all three pop-up menus.
 */
public class CaptureNewHistory extends UMOActivity implements CaptureAllAdapter.HistoryAllInterface,
		HistoryListView.HistoryListListener, PopMenu.PopItemClick {
	
	/**
	 * Also matched against the failed request's URI in onFailure to decide whether the list's
	 * loading indicators must be stopped.
	 */
	private static final String HISTORY_CAPTURE = "/capturetq/v1/dossiers";
	/**
	 * Mode codes for setupListView; onSuccess maps initFlag 0, 1 and 2 to these three in order.
	 */
	private static final int UPDATE_FOR_INIT = 1088;
	private static final int UPDATE_FOR_LOADING = 1089;
	private static final int UPDATE_FOR_LOADMORE = 1090;
	
	private HistoryListView listView = null;
	private TextView typeChoose = null;
	private TextView statusChoose = null;
	private TextView timeChoose = null;
	private PopMenu typeMenu = null;
	private PopMenu statusMenu = null;
	private PopMenu timeMenu = null;
	/**
	 * Filled from resources in onCreate; onItemClick indexes them with the selected menu position,
	 * so their order defines the filter mapping.
	 */
	private static String[] typeArray;
	private static String[] statusArray;
	private static String[] timeArray;
	/**
	 * Category codes given to each PopMenu, which hands them back in onItemClick so the three
	 * menus can be told apart.
	 */
	private static int TYPE_MODE = 1;
	private static int TIME_MODE = 2;
	private static int STATUS_MODE = 3;
	private static int DIVIDER_NUMBER = 3;
	
	/**
	 * Sent as typeCondition; -1 stands for the first type menu entry and is also what the first
	 * load sends.
	 */
	private int type = -1;
	private int statusNumber = 0;
	/**
	 * A yyyyMMdd day from getPreDates; null sends no start-date condition.
	 */
	private String startTime = null;
	/**
	 * Static and never reset, so an item without dossierStatus takes the status of the previously
	 * parsed item, possibly from an earlier response.
	 */
	private static String status = "";
	
	private CaptureAllAdapter captureAllAdapter = null;
	
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;
	
	/**
	 * The adapter is built on this same instance, so clearing and appending here show up after
	 * notifyDataSetChanged; it is never reassigned.
	 */
	private List<HistoryDossierItem> dossierItems = new ArrayList<HistoryDossierItem>();
	/**
	 * 0 for the first load, 1 for refresh, 2 for load more; stays 0 until onRefresh or onLoadMore
	 * runs.
	 */
	private int initFlag = 0;
	private String hItemNumber = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.capture_new_history);
		typeArray =  getResources().getStringArray(R.array.search_category_list);
		timeArray = getResources().getStringArray(R.array.capture_time);
		statusArray = getResources().getStringArray(R.array.capture_status);
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) 
            {	
				super.onSuccess(statusCode, response);
				Log.i("案卷记录", response.toString());
				// Returns before touching any views or data when isExist() is false.
				if (!isExist())
					return;
				
				CaptureNewHistory.this.hideProgress();
				// Only a refresh clears the list; load more appends to it and the first load fills
				// it from empty.
				if (initFlag == 1) {
					if ((dossierItems != null) && (dossierItems.size() > 0))
						dossierItems.clear();
				}
				try {
					// The loop runs to "count" rather than to the array length; if count is
					// larger, getJSONObject throws and the items already parsed stay in the list.
					int datasize = response.getInt("count");
					JSONArray jsonArray = response.getJSONArray("list");
					for (int i = 0; i < datasize ; i++){
						JSONObject object = jsonArray.getJSONObject(i);
						String dossierID = object.getString("dossierNumber");
						if (object.toString().contains("dossierStatus"))
							status = object.getString("dossierStatus");
						int dossierType = object.getInt("dossierType");
						String recordDate = object.getString("dossierUploadTime");
						HistoryDossierItem dossierItem = null;
						// Types up to 4 are stored as 7; larger ones shift down by 5, e.g.
						// dossierType 6 becomes 1.
						if (dossierType <= 4)
							dossierItem = new HistoryDossierItem(dossierID, status, 7, recordDate);
						else
							dossierItem = new HistoryDossierItem(dossierID, status, dossierType - 5, recordDate);
						
						dossierItems.add(dossierItem);
					}
				} catch (JSONException e) {
					listView.stopLoading();
					listView.stopRefresh();
					e.printStackTrace();
				}
				if (captureAllAdapter != null) {
					captureAllAdapter.notifyDataSetChanged();
				}
				if (initFlag == 0) { //进入页面
	            	setupListView(UPDATE_FOR_INIT);
	            } else if (initFlag == 1) { //顶部刷新
	            	setupListView(UPDATE_FOR_LOADING);
	            } else if (initFlag == 2) { //底部加载
	            	setupListView(UPDATE_FOR_LOADMORE);
	            }
            }
			
			@Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) 
            {
            	super.onFailure(statusCode, e, errorResponse);
            	// doError returns at once when errorCode is null.
            	CaptureNewHistory.this.doError(errorCode, errorMsg);
                CaptureNewHistory.this.hideProgress();
				// Every failure shows the load-failed toast; only requests to the history endpoint
				// also stop the list's pull indicators.
				boolean all = getRequestURI().toString().contains(HISTORY_CAPTURE);
                if (!all) {
                	if (this != null) {
                		CaptureNewHistory.this.hideProgress();
                        UMOUtil.showToast(CaptureNewHistory.this, getString(R.string.load_failed));
                	}
                }else {
                	if (this != null) {
                		CaptureNewHistory.this.hideProgress();
                		listView.stopLoading();
                        listView.stopRefresh();
                		UMOUtil.showToast(CaptureNewHistory.this, getString(R.string.load_failed));
                	}
                }
            }
		};
		
		cancelListener = new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) 
            {
            	// Cancelling the loading dialog stops the pending HTTP requests.
            	UMOHttpService.stop(CaptureNewHistory.this, true);
            }
        };
        getmLoadingDialog().setOnCancelListener(cancelListener);
		initBaseView();
		initData();
		initSpinners();
		
		SharedPreferences preferences = getSharedPreferences("umo_preferences", MODE_PRIVATE);
		Log.i("history", "hasNews1:" + preferences.getBoolean("hasNews", false));
		// Unless afterCommit is set, opening this screen resets captureCount to 0 and hasNews to
		// false. After a submit the first opening only clears afterCommit, so the next one resets.
		boolean afterCommit = preferences.getBoolean("afterCommit", false);
		if (afterCommit == false) {
			preferences.edit().putInt("captureCount", 0).commit();
			preferences.edit().putBoolean("hasNews", false).commit();
			Log.i("history", "hasNews2:" + preferences.getBoolean("hasNews", false));
		} else {
			preferences.edit().putBoolean("afterCommit", false).commit();
		}
	}

	private void initBaseView() {
		mTextView.setText(R.string.capture_history);
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (HistoryListView) findViewById(R.id.history_listView);
		typeChoose = (TextView) findViewById(R.id.history_choose_type);
		statusChoose = (TextView) findViewById(R.id.history_choose_status);
		timeChoose = (TextView) findViewById(R.id.history_choose_time);
	}
	
	private void initData() {
		// Pending requests are stopped first, as in onRefresh and onLoadMore, because all of them
		// share one handler and the initFlag field.
		UMOHttpService.stop(this, true);
		showProgress();
		RequestParams params = new RequestParams();
		// The first load asks for all types with pageSize 10; refresh and load more send no
		// pageSize.
		params.add("typeCondition", "-1");
		params.add("pageSize", "10");
		params.add("isNewVersion", "true");
		UMOHttpService.get(HISTORY_CAPTURE, params, jsonHttpResponseHandler);
	}
	
	private void initSpinners() {
		typeMenu = new PopMenu(this, TYPE_MODE, DIVIDER_NUMBER);
		statusMenu = new PopMenu(this, STATUS_MODE, DIVIDER_NUMBER);
		timeMenu = new PopMenu(this, TIME_MODE, DIVIDER_NUMBER);
		
		typeMenu.addItems(typeArray);
		statusMenu.addItems(statusArray);
		timeMenu.addItems(timeArray);
		
		typeMenu.setOnItemClickListener(this);
		statusMenu.setOnItemClickListener(this);
		timeMenu.setOnItemClickListener(this);
		
		typeChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				typeMenu.showAsDropDown(v);
			}
		});
		
		timeChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeMenu.showAsDropDown(v);
			}
		});
		
		statusChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				statusMenu.showAsDropDown(v);
			}
		});
	}
	
	private void setupListView(int value) {
		hideProgress();
		// A refresh that answers before the first load still has to bind the adapter.
		if (value == UPDATE_FOR_INIT || captureAllAdapter == null) {
			if (captureAllAdapter == null) {
				captureAllAdapter = new CaptureAllAdapter(dossierItems, this);
				captureAllAdapter.setHistoryAllInterface(this);
			}

			// Pull-up loading is off when four items or fewer are listed, e.g. 3 after a filtered
			// refresh turns it off, while 11 turns it on.
			if ((dossierItems != null) && (dossierItems.size() <= 4))
				listView.enablePullUp(false);
			else
				listView.enablePullUp(true);
			listView.setHistoryListListener(this);
			listView.setAdapter(captureAllAdapter);
		} else if ((value == UPDATE_FOR_LOADING) || (value == UPDATE_FOR_LOADMORE)) {
			if ((dossierItems != null) && (dossierItems.size() <= 4))
				listView.enablePullUp(false);
			else
				listView.enablePullUp(true);
			// Runs 800 ms later: notifies the adapter again, then stops both indicators and stamps
			// the refresh time.
			new Handler().postDelayed(new Runnable() {
	            public void run() {
	            	captureAllAdapter.notifyDataSetChanged();
	                onDataChange();
	            }
	        }, 800);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void onDataChange() {
		listView.stopLoading();
		listView.stopRefresh();
		Date date = new Date(System.currentTimeMillis());
		// The stamp has minute precision and gets a leading space before it is shown.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		listView.stopLoading();
		listView.setRefreshTime(" " + dateFormat.format(date));
	}
	
	@Override
	public void showDetail(HistoryDossierItem item) {
		Intent intent = new Intent();
		intent.setClass(CaptureNewHistory.this, CaptureNewDetail.class);
		// The detail screen receives only the dossier id, under the key dossierNumber.
		intent.putExtra("dossierNumber", item.getId());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		UMOHttpService.stop(this, true);
		RequestParams params = new RequestParams();
		// Refresh sends all three current filters and no earliestDossierNumber, so it starts again
		// from the first page.
		if (startTime != null)
			params.add("startTimeCondition", startTime);
		params.add("typeCondition", "" + type);
		params.add("statusCondition", "" + statusNumber);
		initFlag = 1;
		
		params.add("isNewVersion", "true");
		UMOHttpService.get(HISTORY_CAPTURE, params, jsonHttpResponseHandler);
	}

	@Override
	public void onLoadMore() {
		// The paging cursor is the id of the last listed item; on an empty list the previous
		// hItemNumber is reused, or none is sent if it is still null.
		if ((dossierItems != null) && (dossierItems.size() > 0))
			hItemNumber = dossierItems.get(dossierItems.size() - 1).getId();
		UMOHttpService.stop(this, true);
		RequestParams params = new RequestParams();
		if (hItemNumber != null) {
			params.add("earliestDossierNumber", hItemNumber);
		}
		if (startTime != null) {
			params.add("startTimeCondition", startTime);
		} else if (hItemNumber == null) {
		}
		params.add("typeCondition", "" + type);
		params.add("statusCondition", "" + statusNumber);
		
		params.add("isNewVersion", "true");
		initFlag = 2;
		UMOHttpService.get(HISTORY_CAPTURE, params, jsonHttpResponseHandler);
	}
	
	/**
	 * Offsets today by preTime days, where a negative value goes back, e.g. -7 gives the day a
	 * week ago as yyyyMMdd.
	 */
	private String getPreDates(int preTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, preTime);
		Date date = calendar.getTime();
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		return df.format(date);
	}

	@Override
	public void onItemClick(int which, int category) {
		if (category == TYPE_MODE) {
			typeChoose.setText(typeArray[which]);
			// Position 0 means all types (-1), position 8 gives 4, and the others add 4, e.g.
			// position 1 sends 5.
			if (which == 0)
				this.type = -1;
			else if (which == 8)
				this.type = which - 4;
			else
				this.type = which + 4;
		} else if (category == STATUS_MODE){
			statusChoose.setText(statusArray[which]);
			statusNumber = which;
		} else if (category == TIME_MODE) {
			timeChoose.setText(timeArray[which]);
			// Positions 1 to 3 set the start 7, 30 or 90 days back; any other position leaves
			// startTime as it was.
			switch (which) {
				case 0:
					startTime = null;
					break;
				case 1:
					startTime = getPreDates(-7);
					break;
				case 2:
					startTime = getPreDates(-30);
					break;
				case 3:
					startTime = getPreDates(-90);
					break;
				default:
					break;
			}
		}
		// Every selection, even a repeat of the current one, triggers a refresh with all three
		// filters.
		onRefresh();
	}
	
	public void doError(String errorCode,String errorMsg){
		if(errorCode == null){
			return;
		}
		// A non-numeric code makes parseInt throw NumberFormatException.
		int code = Integer.parseInt(errorCode);
		switch (code) {
		//用户不存在
		case 20605:
			UMOUtil.showToast(R.string.user_is_not_exist);
			break;
		// Any code other than 20605 shows the generic capture error toast.
		default:
			UMOUtil.showToast(R.string.unknow_capture_error);
			break;
		}
	}
}
