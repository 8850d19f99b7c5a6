/*
 * Shows a pull-to-refresh history list filled from the server. Three requests share the httpTask
 * field and one HistoryHandler. The first load (what 1088) and refresh (1089) call
 * /capturetq/v1/refresh, and load-more (1090) calls /capturetq/v1/history with pageSize and a time
 * cursor. Each new request cancels the pending one. The handler parses "count" and "list" from the
 * response into HistoryItem entries appended to historyItemList, clearing the list first on
 * refresh. initListView then attaches the adapter on the first load, or for the other two updates
 * it after a delay and stops the list's indicators.
 */
package cn.com.dorrario.UMOHN.capture;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListAdapter;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListView;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOHttpTask;
import cn.com.dorrario.UMOHN.common.http.UMOResponse;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptureHistory extends Fragment implements HistoryListView.HistoryListListener {
	public static final String TAG = "cn.com.dorrario.UMOHN";
	
	/**
	 * 存放信息的自定义View
	 */
	private HistoryListView historyListView = null;
	/**
	 * 内容List，包含每个item的内容
	 */
	private List<HistoryItem> historyItemList = new ArrayList<HistoryItem>();
	/**
	 * 样式类
	 */
	private HistoryListAdapter historyListAdapter = null;
	/**
	 * 每次加载的条数
	 */
	private int pageSize = 20;
	/**
	 * Time cursor: set from the first item on refresh and the last item on load-more, and left
	 * null while the list is empty.
	 */
	private String lastRefreshTime = null;
	
	private UMOHttpTask httpTask;
	
	private HistoryHandler historyHandler = new HistoryHandler(this);
	
	private void showToast(String title) {
		Toast toast = Toast.makeText(getActivity(), title , Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.capture_history_fragment, null);
		historyListView = (HistoryListView) view.findViewById(R.id.capture_history_listView);
		// Turns on pull-up so the list can call onLoadMore.
		historyListView.enablePullUp(true);
		
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(getString(R.string.capture_history));
		
		Button btnMenu = (Button) view.findViewById(R.id.menu);
		btnMenu.setVisibility(View.GONE);
		Button btnDown = (Button) view.findViewById(R.id.down);
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// A first load runs each time the view is created; onDestroyView empties the list, so a
		// recreated view starts empty.
		initData();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Cleared in place, so this stays the same list object that was passed to
		// HistoryListAdapter.
		if(this.historyItemList != null && this.historyItemList.size() > 0){
			this.historyItemList.clear();
		}
		super.onDestroyView();
	}
	
	/**
	 * 首次加载时设置适配器，刷新或加载更多时延迟更新列表
	 */
	private void initListView(int what) {
		// On the first load the adapter is created once and reused. The listener is attached only
		// here, so onRefresh and onLoadMore can fire only after a first-load response has arrived.
		if(what == 1088){
			if(historyListAdapter == null){
				historyListAdapter = new HistoryListAdapter(getActivity(), historyItemList);
			}
			historyListView.setAdapter(historyListAdapter);
			historyListView.setHistoryListListener(this);
		}else if(what == 1089 || what == 1090){
			// Refresh and load-more results are shown after 2000 ms on the handler's thread, and
			// onDataChange then stops both indicators.
			historyHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					historyListAdapter.notifyDataSetChanged();
					onDataChange();
				}
			}, 2000);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void onDataChange(){
		historyListView.stopRefresh();
		historyListView.stopLoading();
		Date date = new Date(System.currentTimeMillis());
		// The label shows time to the minute, year-month-day then hours:minutes, with a leading
		// space added below.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		historyListView.setRefreshTime(" " + simpleDateFormat.format(date));
	}
	
	/**
	 * 初始化数据
	 */
	private  void initData() {
		// Cancels the previous task so httpTask tracks only the latest request.
		if(httpTask != null && !httpTask.isCancelled()){
			httpTask.cancel(true);
		}
		httpTask = UMOHttpService.get("/capturetq/v1/refresh", null, historyHandler, 1088);
	}
	
	@Override
	public void onRefresh() {
		if(historyItemList != null && historyItemList.size() > 0){
			// The first item's time is taken as the newest.
			this.lastRefreshTime = historyItemList.get(0).getTime();
		}
		Log.d(TAG, "size is " + historyItemList.size());
		Log.d(TAG, "refresh time is " + this.lastRefreshTime);
		if(this.httpTask != null && !this.httpTask.isCancelled()){
			this.httpTask.cancel(true);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lastRefreshTime", this.lastRefreshTime));
		this.httpTask = UMOHttpService.get("/capturetq/v1/refresh", null, historyHandler, 1089);
	}

	@Override
	public void onLoadMore() {
		if(historyItemList != null && historyItemList.size() > 0){
			// The last item's time is the cursor for the next page of pageSize (20) entries.
			this.lastRefreshTime = historyItemList.get(historyItemList.size() - 1).getTime();
		}
		Log.d(TAG, "size is " + historyItemList.size());
		Log.d(TAG, "loadmore time is " + this.lastRefreshTime);
		if(this.httpTask != null && !this.httpTask.isCancelled()){
			this.httpTask.cancel(true);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		params.add(new BasicNameValuePair("lastRefreshTime", this.lastRefreshTime));
		this.httpTask = UMOHttpService.get("/capturetq/v1/history", params, historyHandler, 1090);
	}
	
	public void doError(String errorCode, String errorMsg) {
		if(errorCode != null ){
			// A null code shows nothing; a non-numeric code makes parseInt throw
			// NumberFormatException. 20605 shows user_is_not_exist and any other code shows a
			// generic error.
			int errorCodeInt = Integer.parseInt(errorCode);
			switch (errorCodeInt) {
			case 20605:
				UMOUtil.showToast(R.string.user_is_not_exist);
				break;
			default:
				UMOUtil.showToast(R.string.unknow_capture_error);
				break;
			}
		} 
	}
	
	/**
	 * 静态Handler，通过弱引用持有Fragment，避免内存泄漏
	 */
	static class HistoryHandler extends Handler {
		WeakReference<CaptureHistory> mFragment;
		
		HistoryHandler(CaptureHistory fragment) {
			mFragment = new WeakReference<CaptureHistory>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// If the fragment has been garbage-collected, the message is dropped.
			CaptureHistory captureHistory = mFragment.get();
			if(captureHistory != null){
				switch(msg.what) {
				case 1088 : 
				case 1089 : 
				case 1090 : 
					int code = msg.what;
					/**
					 *是刷新操作 手动清除之前的数据
					 */
					if(msg.what == 1089){
						if(captureHistory.historyItemList != null && captureHistory.historyItemList.size() > 0){
							captureHistory.historyItemList.clear();
						}
					}
					UMOResponse response = (UMOResponse) msg.obj;
					// There are three outcomes, error, finished and anything else, and each ends
					// in initListView(code), so the loading indicators stop in every case.
					if(response.isError()) {
						captureHistory.doError(response.getErrorCode(), response.getErrorMsg());
						captureHistory.initListView(code);
					} else if(response.isFinished()) {
						String body = response.getContent();
						try {
							JSONObject historyJsonObject = new JSONObject(body);
							int count = historyJsonObject.getInt("count");
							JSONArray list = historyJsonObject.getJSONArray("list");
							// The loop runs to "count", not list.length(). If count is 3 but the
							// list holds 2 entries, the third getJSONObject throws, the exception
							// is caught and the two items already added stay.
							for (int i = 0; i < count; i++) {
								JSONObject entry = list.getJSONObject(i);
								String history_details = entry.getString("details") + "";
								String history_time = entry.getString("historyTime") + "";
								Log.d(TAG, "history time is " + history_time);
								String history_operator = entry.getString("operator") + "";
								HistoryItem item = new HistoryItem(history_details, 
																   history_operator, 
																   history_time);
								captureHistory.historyItemList.add(item);
							}
						} catch (JSONException e) { 
							// A parse error is only logged, and the items added before it are
							// still shown.
							e.printStackTrace();
						}
						captureHistory.initListView(code);
					} else {
						if(captureHistory != null){
							UMOUtil.showToast(captureHistory.getActivity(), captureHistory.getString(R.string.load_failed));
						}
						captureHistory.initListView(code);
					}
					break;
				default :
						break;
				}
			}
		}
	}
}
