/*
 * Shows a list of policy regulation items that are cached in a RegulationsDAO and refreshed from
 * the /news/v1/policyCodelist endpoint. It also offers a search dialog that opens
 * RegulationsSearchActivity. onCreate builds the views, shows stored items through initBaseData
 * and sends the first request; pull-down asks the server for newer items, while pull-up reads
 * older items from the DAO through RegulationsHandler. The initFlag field records which action
 * started the current request, so the single JSON response handler knows whether to clear, merge
 * or page the list. Received items are written to the DAO, and setupListView then rebuilds
 * regulationsList from it.
 */
package cn.com.dorrario.UMOHN.regulations;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.amenity.LineGridView;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOImageButton;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOResponse;
import cn.com.dorrario.UMOHN.menu.PageControlView;
import cn.com.dorrario.UMOHN.news.ui.NListView;
import cn.com.dorrario.UMOHN.news.ui.PullToRefreshView;

import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives header and footer refresh callbacks from PullToRefreshView, item taps from
 * RListViewAdapter through showDetails, and page changes from the ViewPager.
 */
public class RegulationsActivity extends UMOActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		RListViewAdapter.RegulationsInterface, ViewPager.OnPageChangeListener {

	public static final String TAG = "cn.com.dorrario.UMOHN.regulations";

	/**
	 * 下拉刷新控件
	 */
	private PullToRefreshView pullToRefreshView = null;

	/**
	 * 主listview控件
	 */
	private NListView nListView = null;

	/**
	 * listview适配器
	 */
	private RListViewAdapter nListViewAdapter = null;

	/**
	 * 最后刷新时间
	 */
	private String lastRefreshTime;
	
	
	/**
	 * Carousel timer; it is non-null only between startTimer and stopTimer.
	 */
	private Timer mTimer;

	/**
	 * Current carousel page; onPageSelected sets it and rightScroll advances it.
	 */
	private int mCurrentIndex = 0;
	/**
	 * 页面轮播器ViewPager控件
	 */
	private ViewPager viewPager;

	/**
	 * 页面轮播器底部按钮
	 */
	private PageControlView pageControlView;
	/**
	 * 页面轮波器底部轮播页面按钮上方的TextView
	 */
	private TextView topTextView;

	/**
	 * 轮播图片文字介绍数组
	 */
	private String[] topText = new String[4];


	/**
	 * 轮播页面集合
	 */
	private List<View> views;

	/**
	 * Set to 0 by initBaseData and to 1 by onHeaderRefresh just before each request. onSuccess and
	 * onFailure read it to choose their branch, and both also have a branch for 2.
	 */
	private int initFlag = 0;

	/**
	 * Key that onCreate passes to UMOUtil.showFrameIntro together with the intro drawable.
	 */
	public static final String SHAREDPREFERENCES_NAME = "regulations_intro";
	/**
	 * 展示更多的弹出框
	 */
	private Dialog dialog = null;
	/**
	 * 展示更多弹出框中的搜索下拉框控件1
	 */
	private LineGridView gridView1Dialog;
	/**
	 * 展示更多弹出框中的搜索下拉框控件2
	 */
	private LineGridView gridView2Dialog;
	/**
	 * 展示更多弹出框中的搜索输入区控件
	 */
	private EditText searchTextDialog;
	/**
	 * 展示更多弹出框中的搜索标题按钮
	 */
	private UMOImageButton searchTitleDialog;
	/**
	 * 展示更多弹出框中的搜索全文按钮
	 */
	private UMOImageButton searchDetailDialog;

	/**
	 * 最新政策法规List
	 */
	private List<RegulationsItem> regulationsList;
	/**
	 * 加载对话框取消时停止请求
	 */
	private DialogInterface.OnCancelListener cancelListener;

	/**
	 * 政策法规总数
	 */
	private int regulationsCount;

	/**
	 * 政策法规持久化存储
	 */
	private RegulationsDAO regulationsDAO;

	/**
	 * Created during field initialisation, so it is ready before onCreate starts the timer,
	 * refresh or paging work that posts to it.
	 */
	private RegulationsHandler regulationsHandler = new RegulationsHandler(this);

	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.regulations_activity_layout);
		// Must run before initBaseData, which sends its request with jsonHttpResponseHandler and
		// registers nothing itself.
		initHttpHandler();
		UMOUtil.showFrameIntro(SHAREDPREFERENCES_NAME, this,
				R.drawable.news_intro, mFrameLayout);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		nListView = (NListView) findViewById(R.id.regulations_listView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		mTextView.setText(getString(R.string.regulations_activity_title));
		// 左侧按钮事件处理:返回
		mMenuButton.setVisibility(View.VISIBLE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegulationsActivity.this.finish();
			}
		});
		// 搜索按钮事件处理:弹出搜索框
		mDownButton.setBackgroundResource(R.drawable.regulations_search);
		mDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dialog and searchTextDialog are created by initDialogView at the end of
				// onCreate, so this click handler depends on onCreate having finished.
				dialog.show();
				searchTextDialog.setFocusable(true);
				searchTextDialog.setFocusableInTouchMode(true);
				searchTextDialog.requestFocus();
				// The soft keyboard is requested 200 ms later on a Timer thread, after
				// dialog.show() and requestFocus have run.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) searchTextDialog
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(searchTextDialog, 0);
					}
				}, 200);
			}
		});

		// regulationsList and regulationsDAO must exist before initBaseData, which passes the list
		// to findAll.
		regulationsList = new ArrayList<RegulationsItem>();
		regulationsDAO = new RegulationsDAO(this);
		initBaseData();
		initDialogView();
	}

	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// A response is handled only while the activity exists, and only if the loading
				// dialog is still showing or a refresh has set initFlag to a nonzero value. For
				// example, with initFlag 0, cancelling the loading dialog stops requests, and any
				// late reply is ignored.
				if (isExist() && (getmLoadingDialog().isShowing() || initFlag != 0)) {
					String body;
					hideProgress();
					if (initFlag == 0 || initFlag == 1) {
						if (initFlag == 1) {
							// 当前条件为pull刷新时，首先完成加载，这时需要清空列表
							if (regulationsList != null
									&& regulationsList.size() > 0) {
								regulationsList.clear();
							}
						}

						List<RegulationsItem> regulationsItemList = new ArrayList<RegulationsItem>();
						try {
							JSONObject regulationsObject = response;
							// The server's count bounds the loop, and each entry must have id,
							// title and create_time. If entry 3 has no title, getString throws, so
							// the loop ends but items 0 to 2 are kept and stored.
							regulationsCount = regulationsObject.getInt("count");
							JSONArray list = regulationsObject
									.getJSONArray("list");
							for (int i = 0; i < regulationsCount; i++) {
								JSONObject entry = list.getJSONObject(i);
									int id = entry.getInt("id");
									String title = entry.getString("title");
									String create_time = entry
											.getString("create_time");

									RegulationsItem regulationsItem = new RegulationsItem(
											id, title, create_time);
									regulationsItemList.add(regulationsItem);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// New items go into the DAO first, because setupListView rebuilds the
						// visible list from the DAO rather than from regulationsItemList.
						if (regulationsDAO != null) {
							regulationsDAO.add(regulationsItemList);
						}
						// 4864：首次加载，4865：下拉刷新
						if (initFlag == 0) {
							setupListView(4864);
						} else if (initFlag == 1) {
							setupListView(4865);
						}
					} else if (initFlag == 2) {
						// In this branch the whole response JSON text is passed to beforTargetTime
						// as its time argument.
						body = response.toString();
						if (regulationsDAO != null) {
							regulationsList = regulationsDAO
									.beforTargetTime(regulationsList, body);
							nListViewAdapter.notifyDataSetChanged();
							pullToRefreshView.onFooterRefreshComplete();
						}
					}
				}			
							
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					// doError shows a toast only when errorCode is non-null.
					doError(errorCode, errorMsg);
					hideProgress();
					if (initFlag == 0 || initFlag == 1) {
						// Without an error code no message is shown and the footer is left as it
						// is; the header refresh is ended either way.
						if (errorCode != null) {
							UMOUtil.showToast(RegulationsActivity.this, getString(R.string.load_failed));
							hideProgress();
							pullToRefreshView.getFootView().setVisibility(
									View.GONE);
						}
						pullToRefreshView
								.onHeaderRefreshComplete();
					} else if (initFlag == 2) {
					}
				}
			}
		};
		// Cancelling the loading dialog stops every request for this activity. onSuccess then sees
		// no showing dialog and, with initFlag 0, drops any late reply.
		cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				UMOHttpService.stop(RegulationsActivity.this, true);
			}
		};

		getmLoadingDialog().setOnCancelListener(cancelListener);
	}
	/**
	 * 初始化页面
	 */
	private void initBaseData() {
		// With stored items, the list is shown at once (code -1) and item 0's create_time becomes
		// the cursor for the request. The loading dialog is shown in both cases.
		int count = regulationsDAO.getRegulationsCount();
		if (count > 0) {
			// 当前有数据时
			regulationsList = regulationsDAO.findAll(regulationsList);
			lastRefreshTime = regulationsList.get(0).getCreate_time();
			setupListView(-1);
			showProgress();
		} else {
			pullToRefreshView.getFootView().setVisibility(View.GONE);
			showProgress();
		}

		// 停止上一个请求
		UMOHttpService.stop(this, true);

		// lastRefreshTime is only set when stored items exist, so a first run with an empty DAO
		// requests with no parameters.
		if (lastRefreshTime != null) {
			RequestParams params = new RequestParams();
			params.add("lastRefreshTime", lastRefreshTime);
			initFlag = 0;
			UMOHttpService.get("/news/v1/policyCodelist", params,
					jsonHttpResponseHandler);
		} else {
			initFlag = 0;
			UMOHttpService.get("/news/v1/policyCodelist", null,
					jsonHttpResponseHandler);
		}
	}

	/**
	 * listView设置
	 * 
	 * @param code
	 *            4864：首次加载， 4865：下拉刷新， -1：仅显示本地数据
	 */
	private void setupListView(int code) {
		// The footer is made visible first and then adjusted by item count. With 0 items it stays
		// visible, with 1 to 3 it is hidden, and with 4 or more it is shown. For example, 3 items
		// hide it and 4 show it.
		hideProgress();
		pullToRefreshView.getFootView().setVisibility(View.VISIBLE);
		// The list is always rebuilt from the DAO. With no stored items the adapter is still created
		// and a pull refresh still ends.
		regulationsList = regulationsDAO.findAll(regulationsList);
		if (regulationsList.size() > 0 && regulationsList.size() <= 3) {
			if (pullToRefreshView != null) {
				pullToRefreshView.hideFootView();
			}
		} else if (regulationsList.size() > 3) {
			if (pullToRefreshView != null) {
				if (pullToRefreshView.getFootVisibility() == View.VISIBLE) {
				} else {
					pullToRefreshView.showFootView();
				}
			}
		}

		// The adapter is created once, with the list reference held at that moment, and later
		// calls only notify it.
		if (nListViewAdapter == null) {
			nListViewAdapter = new RListViewAdapter(this,
					regulationsList);
			nListViewAdapter.setRegulationsInterface(this);
			nListView.setAdapter(nListViewAdapter);
		}
		// A first load moves the cursor to item 0's create_time. A pull refresh waits 2000 ms on
		// the handler before redrawing and ending the header animation.
		if (code == 4864) {
			nListViewAdapter.notifyDataSetChanged();
			if (regulationsList != null && regulationsList.size() > 0) {
				lastRefreshTime = regulationsList.get(0).getCreate_time();
			}
		} else if (code == 4865) {
			regulationsHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					nListViewAdapter.notifyDataSetChanged();
					pullToRefreshView.onHeaderRefreshComplete();
				}
			}, 2000);
		}
	}

	/**
	 * 初始化轮播页面集合
	 */
	private void initViewFlow(View headView) {
		// Leaves views empty in both branches, reusing the list when it already exists.
		if (views != null && views.size() > 0) {
			views.clear();
		} else {
			views = new ArrayList<View>();
		}

	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The cursor becomes the last item's create_time, and message 4866 makes the handler read
		// older items from the DAO without a network call. With an empty list the earlier cursor
		// is kept; if that is null, the handler does nothing and the footer refresh is never
		// completed.
		if (regulationsList != null && regulationsList.size() != 0) {
			lastRefreshTime = regulationsList.get(regulationsList.size() - 1)
					.getCreate_time();
		}
		if (regulationsDAO != null) {
			Message message = Message.obtain();
			message.what = 4866;
			Log.d(TAG, "load more time is " + lastRefreshTime);
			message.obj = lastRefreshTime;
			regulationsHandler.sendMessage(message);
		}
	}

	/**
	 * 下拉刷新的时候需要做的工作
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The cursor becomes item 0's create_time. Any running request is stopped so that only
		// this reply reaches the shared handler.
		if (regulationsList != null && regulationsList.size() != 0) {
			lastRefreshTime = regulationsList.get(0).getCreate_time();
		}

		UMOHttpService.stop(this, true);
		RequestParams params = new RequestParams();
		if (lastRefreshTime != null) {
			params.add("lastRefreshTime", lastRefreshTime);		
		} else {
			params = null;
		}
		// Setting 1 makes onSuccess clear the list and call setupListView with 4865.
		initFlag = 1;
		UMOHttpService.get("/news/v1/policyCodelist", params, jsonHttpResponseHandler);

	}

	/**
	 * The grid cells currently highlighted in the first and second grid of the search dialog.
	 */
	private View view1 = null;
	private View view2 = null;

	/**
	 * Search type sent to RegulationsSearchActivity; it stays -1 until a grid cell is clicked.
	 */
	private int typeId = -1;

	/**
	 * 初始化展示更多的弹出框
	 */
	@SuppressLint("NewApi")
	private void initDialogView() {
		View view = getLayoutInflater()
				.inflate(R.layout.office_search_view, null);
		gridView1Dialog = (LineGridView) view.findViewById(R.id.grid_view1);
		gridView2Dialog = (LineGridView) view.findViewById(R.id.grid_view2);
		searchTextDialog = (EditText) view.findViewById(R.id.search_edittext);
		searchTitleDialog = (UMOImageButton) view
				.findViewById(R.id.searchTitle_button);
		searchDetailDialog = (UMOImageButton) view
				.findViewById(R.id.searchDetail_button);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside the dialog dismisses it without searching.
		dialog.setCanceledOnTouchOutside(true);
		gridView1Dialog.setVerticalScrollBarEnabled(false);
		gridView2Dialog.setVerticalScrollBarEnabled(false);

		// 初始化数据
		ArrayList<Map<String, String>> maps1 = new ArrayList<Map<String, String>>();
		// The first grid gets four title entries and the second gets two, each bound to R.id.title
		// through the "title" key.
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", getString(R.string.regulations_1000));
		maps1.add(map);
		map = new HashMap<String, String>();
		map.put("title", getString(R.string.regulations_1001));
		maps1.add(map);
		map = new HashMap<String, String>();
		map.put("title", getString(R.string.regulations_1002));
		maps1.add(map);
		map = new HashMap<String, String>();
		map.put("title", getString(R.string.regulations_1003));
		maps1.add(map);
		ArrayList<Map<String, String>> maps2 = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		map.put("title", getString(R.string.regulations_1004));
		maps2.add(map);
		map = new HashMap<String, String>();
		map.put("title", getString(R.string.regulations_1005));
		maps2.add(map);
		SimpleAdapter simpleAdapter1 = new SimpleAdapter(this, maps1,
				R.layout.office_search_item, new String[] { "title" },
				new int[] { R.id.title });
		SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, maps2,
				R.layout.office_search_item, new String[] { "title" },
				new int[] { R.id.title });
		gridView1Dialog.setAdapter(simpleAdapter1);
		gridView2Dialog.setAdapter(simpleAdapter2);

		// 增添事件处理
		gridView1Dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both highlights are reset, so only the last clicked cell in either grid stays
				// marked. Grid 1 maps position to position + 1000, so the third cell (position 2)
				// gives 1002.
				if (view2 != null) {
					view2.setBackgroundColor(Color.WHITE);
				}
				if (view1 != null) {
					view1.setBackgroundColor(Color.WHITE);
				}
				view1 = view;
				view1.setBackgroundColor(Color.parseColor("#7fD1E5CF"));
				typeId = position + 1000;
			}

		});
		gridView2Dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid 2 continues the numbering after grid 1, so position 1 gives 1005.
				if (view2 != null) {
					view2.setBackgroundColor(Color.WHITE);
				}
				if (view1 != null) {
					view1.setBackgroundColor(Color.WHITE);
				}
				view2 = view;
				view2.setBackgroundColor(Color.parseColor("#7fD1E5CF"));
				typeId = position + 1004;
			}

		});

		searchTitleDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = searchTextDialog.getText().toString();
				// With empty text a toast is shown and the dialog stays open. Otherwise the dialog
				// closes and a search starts with button id 1, while the other button uses 2.
				if (text == null || "".equals(text)) {
					UMOUtil.showToast(R.string.regulations_searchMissing);
				} else {
					dialog.dismiss();
					showSearchActivity(typeId, text.trim(), 1);
				}
			}

		});
		searchDetailDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = searchTextDialog.getText().toString();
				if (text == null || "".equals(text)) {
					UMOUtil.showToast(R.string.regulations_searchMissing);
				} else {
					dialog.dismiss();
					showSearchActivity(typeId, text.trim(), 2);
				}
			}

		});
		// The inflated view becomes the dialog's content only after all of its listeners have been
		// attached.
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// mCurrentIndex keeps the raw position, and the page control gets the position modulo
		// views.size(). With 4 views, position 6 selects marker 2.
		mCurrentIndex = position;
		if(position > views.size()) {
			position %= views.size();
		}
		// 轮播器模块，选中标记设置
		if (pageControlView != null) {
			pageControlView.generatePageControl(position % views.size(), 1);
		}
		// 轮播器模块，TextView中文字设置
		if (topTextView != null) {
			topTextView.setText(topText[position]);
		}
	}

	/**
	 * Any running timer is replaced. The first 9989 message is sent immediately and then one every
	 * 5000 ms; the handler turns each into rightScroll on the main thread.
	 */
	private void startTimer() {
		if (mTimer != null) {
			stopTimer();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				regulationsHandler.sendMessage(Message.obtain(
						regulationsHandler, 9989));
			}
		}, 0, 5000);
	}

	/**
	 * Assumes mTimer is non-null, which startTimer and onStop check before calling.
	 */
	private void stopTimer() {
		mTimer.cancel();
		mTimer = null;
	}
	
	@Override
	protected void onStart() {
		// Paired with onStop, so the carousel only advances while the activity is started.
		startTimer();
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (mTimer != null) {
			stopTimer();
		}
		super.onStop();
	}

	/**
	 * 轮播页面索引加一
	 */
	public void rightScroll() {
		// Pre-increments the index and wraps to 0 once it reaches Integer.MAX_VALUE. Nothing
		// happens while viewPager is null.
		if(viewPager != null) {
			viewPager.setCurrentItem(++mCurrentIndex >= Integer.MAX_VALUE ? 0 : mCurrentIndex, true);
		}
	}

	/**
	 * errorCode must be a decimal string, or Integer.parseInt throws. Code 20501 shows the
	 * illegal_lastrefreshtime message, and any other code shows unknow_regulations_error.
	 */
	public void doError(String errorCode, String errorMsg) {
		if (errorCode != null) {
			int error = Integer.parseInt(errorCode);
			switch (error) {
				case 20501:
					UMOUtil.showToast(R.string.illegal_lastrefreshtime);
					break;
				default:
					UMOUtil.showToast(R.string.unknow_regulations_error);
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping requests here keeps response callbacks from reaching a destroyed activity.
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}


	/**
	 * Holds the activity only weakly, so queued messages, such as the delayed pull-refresh
	 * runnable or timer messages, do not keep it alive. Messages that arrive after the activity is
	 * collected are dropped.
	 */
	static class RegulationsHandler extends Handler {
		WeakReference<RegulationsActivity> mActivity;

		RegulationsHandler(RegulationsActivity activity) {
			mActivity = new WeakReference<RegulationsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RegulationsActivity regulationsActivity = mActivity.get();
			if (regulationsActivity != null) {
				// 4864：首次加载，4865：下拉刷新，4866：加载更多，9989：轮播
				if (msg.what == 4864
						|| msg.what == 4865) {
					if (msg.what == 4865) {
						// 当前条件为pull刷新时，首先完成加载，这时需要清空列表
						if (regulationsActivity.regulationsList != null
								&& regulationsActivity.regulationsList.size() > 0) {
							regulationsActivity.regulationsList.clear();
						}
					}
					// For 4864 and 4865, obj must be an UMOResponse. An error response shows a
					// toast through doError, and an unfinished response ends the header refresh
					// and hides the footer.
					UMOResponse response = (UMOResponse) msg.obj;
					if (response.isError()) {
						// 产生错误，错误信息显示
						regulationsActivity.doError(response.getErrorCode(),
								response.getErrorMsg());
					} else {
						if (response.isFinished()) {
							String body = response.getContent();
							List<RegulationsItem> regulationsItemList = new ArrayList<RegulationsItem>();
							try {
								JSONObject regulationsObject = new JSONObject(
										body);
								regulationsActivity.regulationsCount = regulationsObject
										.getInt("count");
								JSONArray list = regulationsObject
										.getJSONArray("list");
								for (int i = 0; i < regulationsActivity.regulationsCount; i++) {
									JSONObject entry = list.getJSONObject(i);
									int id = entry.getInt("id");
									String title = entry.getString("title");
									String create_time = entry
											.getString("create_time");

									RegulationsItem regulationsItem = new RegulationsItem(
											id, title, create_time);
									regulationsItemList.add(regulationsItem);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (regulationsActivity.regulationsDAO != null) {
								regulationsActivity.regulationsDAO
										.add(regulationsItemList);
							}
							regulationsActivity.setupListView(msg.what);
						} else {
							UMOUtil.showToast(regulationsActivity,regulationsActivity.getString(R.string.load_failed));
							regulationsActivity.hideProgress();
							regulationsActivity.pullToRefreshView.onHeaderRefreshComplete();
							regulationsActivity.pullToRefreshView.getFootView()
									.setVisibility(View.GONE);
						}
					}

				} else if (msg.what == 4866) {
					// A null time or a missing DAO skips the paging step, and
					// onFooterRefreshComplete is then not called.
					String time = (String) msg.obj;
					if (regulationsActivity.regulationsDAO != null
							&& time != null) {
						regulationsActivity.regulationsList = regulationsActivity.regulationsDAO
								.beforTargetTime(
										regulationsActivity.regulationsList,
										time);
						regulationsActivity.nListViewAdapter
								.notifyDataSetChanged();
						regulationsActivity.pullToRefreshView
								.onFooterRefreshComplete();
					}
				}  else if (msg.what == 9989) {
					regulationsActivity.rightScroll();
				}
			}
		}

	}

	/**
	 * The typeId extra comes from the field set by the grid clicks. buttonId is 1 for title search
	 * and 2 for full-text search.
	 */
	public void showSearchActivity(int type, String keyWord, int buttonId) {
		Intent intent = new Intent();
		intent.setClass(this, RegulationsSearchActivity.class);
		intent.putExtra("typeId", typeId);
		intent.putExtra("keyWord", keyWord);
		intent.putExtra("buttonId", buttonId);
		startActivity(intent);
	}

	@Override
	public void showDetails(RegulationsItem regulations) {
		Intent intent = new Intent();
		intent.setClass(this, RegulationsDetailActivity.class);
		intent.putExtra("id", regulations.getId());
		startActivity(intent);
	}

}
