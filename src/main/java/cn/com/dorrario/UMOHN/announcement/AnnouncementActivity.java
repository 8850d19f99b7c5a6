/*
 * Shows a list of announcements fetched from /announcement/v1/list, filtered by four type flags
 * and an optional start time picked from two PopMenu drop-downs. onCreate sends the first request
 * through initBaseData with initFlag true. Menu picks and pull-to-refresh go through onRefresh
 * with initFlag false, and both paths share one JSON handler. That handler fills annArrayList,
 * then initListView binds or redraws the adapter. Tapping an item opens AnnouncementDetail. The
 * four flags and lastRefreshTime are the state every request reads.
 */
package cn.com.dorrario.UMOHN.announcement;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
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
import org.json.JSONObject;

public class AnnouncementActivity extends UMOActivity implements HistoryListView.HistoryListListener,
		AnnounceAdapter.AnnouncementInterface, PopMenu.PopItemClick {
	private static final String TAG = "cn.com.dorrario.UMOHN.Announcement";
	private HistoryListView announce_listView = null;
	private static final String SHAREDPREFERENCES_NAME = "ann_intro";
	private AnnounceAdapter announceAdapter;
	private List<AnnouncementItem> annArrayList;
	/**
	 * Start-time filter sent as lastRefreshTime; null means the parameter is left out of the
	 * request.
	 */
	private String lastRefreshTime;
	private int annCount;

	/**
	 * Mode ids given to each PopMenu and handed back in onItemClick, which uses them to tell the
	 * type menu from the time menu.
	 */
	private static int TYPE_MODE = 1;
	private static int TIME_MODE = 2;
	private static int DIVIDER_NUMBER = 2;
	/**
	 * Positions here match the cases in onItemClick: 0 turns on all four types, and 1 to 4 turn on
	 * only water, gas, parking or construction in that order.
	 */
	private static String[] typeArray = { "全部", "停水通知", "停气通知", "泊位信息", "施工公告" };
	/**
	 * Position 0 clears the time filter; positions 1, 2 and 3 set lastRefreshTime to 7, 30 and 90
	 * days before now.
	 */
	private static String[] timeArray = { "全部", "一周内", "一月内", "三月内" };
	private TextView typeChooser = null;
	private TextView timeChooser = null;
	private PopMenu typeMenu = null;
	private PopMenu timeMenu = null;
	/**
	 * Each type flag is 1 to request that type and 0 to leave it out; all start at 1 so the first
	 * load asks for every type.
	 */
	private int waterFlag = 1;
	private int gasFlag = 1;
	private int parkFlag = 1;
	private int constructFlag = 1;

	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;
	private boolean initFlag = true;// 初始标记, 区分是首次加载还是刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.announcement_layout);
		initHttpHandler();
		UMOUtil.showFrameIntro(SHAREDPREFERENCES_NAME, this, R.drawable.announcement_intro, mFrameLayout);
		typeChooser = (TextView) findViewById(R.id.ann_choose_type);
		timeChooser = (TextView) findViewById(R.id.ann_choose_time);
		initSpinners();
		announce_listView = (HistoryListView) findViewById(R.id.announce_listView);
		announce_listView.enablePullUp(false);
		// The option-screen launcher set below is attached to this button, which is hidden here.
		mDownButton.setVisibility(View.GONE);

		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTextView.setText(getString(R.string.announcement_title));
		mDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AnnouncementActivity.this, AnnouncementOptionActivity.class);
				intent.putExtra("water", waterFlag);
				intent.putExtra("gas", gasFlag);
				intent.putExtra("park", parkFlag);
				intent.putExtra("cons", constructFlag);
				// Passes the current flags under the keys AnnouncementOptionActivity reads in
				// initSwitches; that screen answers with result code 2052 and the same keys.
				startActivityForResult(intent, 2051);
			}
		});
		// Created before initBaseData so the response handler has a list to fill.
		annArrayList = new ArrayList<AnnouncementItem>();
		initBaseData();
	}

	/**
	 * 初始化httpHandler
	 */
	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// On the first load the response is used only while the loading dialog is still
				// showing, so one arriving after the user cancelled the dialog is dropped; refresh
				// responses are used whenever the activity exists.
				if (isExist() && (!initFlag || getmLoadingDialog().isShowing())) {
					hideProgress();
					// A refresh replaces the list rather than appending to it; the first load
					// fills the empty list made in onCreate.
					if (!initFlag) {
						if (annArrayList != null && annArrayList.size() > 0) {
							annArrayList.clear();
						}
					}
					JSONObject annObject = response;
					try {
						annCount = annObject.getInt("count");
						JSONArray list = annObject.getJSONArray("list");
						// Reads count entries from list, taking the count from the response rather
						// than from the array length.
						for (int i = 0; i < annCount; i++) {
							JSONObject jsonObject = list.getJSONObject(i);
							String id = "" + jsonObject.getInt("id");
							String title = jsonObject.getString("title");
							String author = jsonObject.getString("author");
							String detail = jsonObject.getString("detail");
							String time = jsonObject.getString("create_time");
							String image = "noImage";
							// Searches for the key anywhere in the serialized object; when it is
							// absent the item keeps the placeholder noImage.
							if (jsonObject.toString().contains("news_image")) {
								image = jsonObject.getString("news_image");
							}
							String type = jsonObject.getInt("type") + "";
							AnnouncementItem announcementItem = new AnnouncementItem(id, title, author, detail,
									time, image, type);
							annArrayList.add(announcementItem);
						}
						// 2049 only redraws the list; 2050 also ends the pull-to-refresh animation
						// and stamps the refresh time.
						if (initFlag) {
							initListView(2049);
						} else {
							initListView(2050);
						}

					} catch (Exception e) {
						hideProgress();
						announce_listView.stopRefresh();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					// Shows a toast for the server code, then clears both progress indicators so
					// the list is not left refreshing.
					doError(errorCode, errorMsg);
					hideProgress();
					announce_listView.stopRefresh();
				}

			}
		};
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog calls stop for this activity, as onRefresh and
				// onDestroy also do.
				UMOHttpService.stop(AnnouncementActivity.this, true);
			}
		};
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	/**
	 * First-load request: shows the loading dialog, which the handler later checks, and sets
	 * initFlag true before sending.
	 */
	private void initBaseData() {
		showProgress();
		RequestParams params = new RequestParams();
		if (lastRefreshTime != null) {
			params.add("lastRefreshTime", lastRefreshTime);
		}
		params.add("waterInfo", "" + waterFlag);
		params.add("gasInfo", "" + gasFlag);
		params.add("parkingInfo", "" + parkFlag);
		params.add("constructionInfo", "" + constructFlag);
		initFlag = true;
		UMOHttpService.get("/announcement/v1/list", params, jsonHttpResponseHandler);

	}

	private void initSpinners() {
		// 创建PopMenu对象
		typeMenu = new PopMenu(this, TYPE_MODE, DIVIDER_NUMBER);
		timeMenu = new PopMenu(this, TIME_MODE, DIVIDER_NUMBER);
		// 添加菜单项
		typeMenu.addItems(typeArray);
		timeMenu.addItems(timeArray);
		typeMenu.setOnItemClickListener(this);
		timeMenu.setOnItemClickListener(this);
		typeChooser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeMenu.showAsDropDown(v);
			}
		});
		timeChooser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeMenu.showAsDropDown(v);
			}
		});

	}

	/**
	 * Called by either PopMenu, with type telling which one. A type pick zeroes all four flags and
	 * then sets the chosen one, so position 2 leaves only gasFlag at 1; position 0 or any unknown
	 * position restores all four. Both branches reload through onRefresh and keep the other menu's
	 * current choice.
	 */
	@Override
	public void onItemClick(int position, int type) {
		if (type == TYPE_MODE) {
			typeChooser.setText(typeArray[position]);
			waterFlag = 0;
			gasFlag = 0;
			parkFlag = 0;
			constructFlag = 0;
			switch (position) {
			case 0:
				waterFlag = 1;
				gasFlag = 1;
				parkFlag = 1;
				constructFlag = 1;
				break;
			case 1:
				waterFlag = 1;
				break;
			case 2:
				gasFlag = 1;
				break;
			case 3:
				parkFlag = 1;
				break;
			case 4:
				constructFlag = 1;
				break;
			default:
				waterFlag = 1;
				gasFlag = 1;
				parkFlag = 1;
				constructFlag = 1;
				break;
			}
			onRefresh();
		} else if (type == TIME_MODE) {
			timeChooser.setText(timeArray[position]);
			// Position 1 gives getPreDates(-7), the date and time exactly seven days before now.
			switch (position) {
			case 0:
				lastRefreshTime = null;
				break;
			case 1:
				lastRefreshTime = getPreDates(-7);
				break;
			case 2:
				lastRefreshTime = getPreDates(-30);
				break;
			case 3:
				lastRefreshTime = getPreDates(-90);
				break;
			default:
				lastRefreshTime = null;
				break;
			}
			onRefresh();
		}
	}

	/**
	 * 获得距离当前时间preTime天的日期(精确到"秒")
	 * 
	 * @param preTime
	 *            天数 通常为负值,往前推
	 * @return String 日期字符串, 格式为 yyyy-MM-dd HH:mm:ss
	 */
	private String getPreDates(int preTime) {
		// Calendar.add shifts the day and rolls the month and year as needed, so -30 early in a
		// month lands in the previous month; the time of day is kept.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, preTime);
		Date date = calendar.getTime();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}

	/**
	 * Builds the adapter on the first call only; later loads clear and refill that same
	 * annArrayList object and then just notify the adapter.
	 */
	private void initListView(int code) {
		hideProgress();
		if (announceAdapter == null) {
			if (annArrayList != null) {
				announceAdapter = new AnnounceAdapter(this, annArrayList);
				announceAdapter.setAnnouncementInterface(this);
				announce_listView.setAdapter(announceAdapter);
				// The history listener, and with it pull-to-refresh through onRefresh, is attached
				// only once the first response has been handled.
				announce_listView.setHistoryListListener(this);
			}
		}
		if (code == 2049) {
			announceAdapter.notifyDataSetChanged();
		} else if (code == 2050) {
			announceAdapter.notifyDataSetChanged();
			onDataChange();
		}
	}

	/**
	 * Ends the refresh header and shows the local time of this refresh as month-day hour:minute.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onDataChange() {
		announce_listView.stopRefresh();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		announce_listView.setRefreshTime(" " + dateFormat.format(date));
	}

	@Override
	public void onRefresh() {
		// Calls stop for this activity before sending, so a new filter choice or pull follows
		// after any earlier request is stopped.
		UMOHttpService.stop(this, true);
		RequestParams params = new RequestParams();
		if (lastRefreshTime != null) {
			params.add("lastRefreshTime", lastRefreshTime);
		}
		params.add("waterInfo", "" + waterFlag);
		params.add("gasInfo", "" + gasFlag);
		params.add("parkingInfo", "" + parkFlag);
		params.add("constructionInfo", "" + constructFlag);
		// initFlag false makes the handler clear the list and accept the response without the
		// loading dialog, which this path does not show.
		initFlag = false;
		UMOHttpService.get("/announcement/v1/list", params, jsonHttpResponseHandler);
	}

	/**
	 * Left empty because pull-up loading is turned off in onCreate.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Copies the tapped item's fields into extras for AnnouncementDetail; that screen reads only
	 * announceid and loads the rest from the server.
	 */
	@Override
	public void showDetails(AnnouncementItem announcementItem) {
		Intent intent = new Intent();
		intent.setClass(this, AnnouncementDetail.class);
		intent.putExtra("announceid", announcementItem.getId());
		intent.putExtra("title", announcementItem.getTitle());
		intent.putExtra("author", announcementItem.getAuthor());
		intent.putExtra("time", announcementItem.getCreateTime());
		intent.putExtra("details", announcementItem.getDetail());
		if (announcementItem.getNewsImage().equals("onImage")) {
			intent.putExtra("image", "noImage");
		} else {
			intent.putExtra("image", announcementItem.getNewsImage());
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Stops this activity's requests before teardown; the handler also checks isExist before
		// touching any views.
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}

	/**
	 * 根据服务器返回的错误码提示用户
	 */
	public void doError(String errorCode, String errorMsg) {
		// A null code shows no toast; 20201 and 20202 each have their own message, and any other
		// code gets a generic one.
		if (errorCode != null) {
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 20201:
				UMOUtil.showToast(R.string.illegal_ann_type);
				break;
			case 20202:
				UMOUtil.showToast(R.string.illegal_ann_time);
				break;
			default:
				UMOUtil.showToast(R.string.unknow_bonus_error);
				break;
			}
		}

	}

}
