/*
 * Shows a phone list split into three type tabs and dials the number the user picks, with a local
 * SQLite cache kept through PhoneDAO. On create it shows the cached rows and then requests
 * /news/v1/voiceBookList with the newest cached create time. The shared initFlag field tells the
 * response handler whether a reply belongs to the first load or a pull-down refresh, and the
 * handler parses the entries, stores them and redraws through setupListView. Loading more never
 * uses the network: a PUSH_MESSAGE to PhoneHandler appends cached rows older than the last shown
 * one. Between onStart and onStop a Timer sends a SPACE_TIME message every 5 seconds to move the
 * ViewPager on.
 */
package cn.com.dorrario.UMOHN.phone;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOResponse;
import cn.com.dorrario.UMOHN.menu.PageControlView;
import cn.com.dorrario.UMOHN.phone.ui.PListView;
import cn.com.dorrario.UMOHN.phone.ui.PListViewAdapter;
import cn.com.dorrario.UMOHN.phone.ui.PullToRefreshView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电话簿列表.
 */
public class PhoneActivity extends UMOActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, PListViewAdapter.PhoneInterface, ViewPager.OnPageChangeListener {
	
	public static final String TAG = "cn.com.dorrario.UMOHN.phone";
	
	private PullToRefreshView pullToRefreshView = null;
	private PListView nListView = null;
	private PListViewAdapter nListViewAdapter = null;
	private PageControlView pageControlView;
	private ViewPager viewPager;
	/**
	 * ViewPager page index; onPageSelected sets it and rightScroll moves it forward by one.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Four captions, indexed by the selected page in onPageSelected.
	 */
	private String[] topText = new String[4];
	private TextView topTextView;
	private List<View> views;
	private List<Phone> phoneList;
	private PhoneDAO phoneDAO;
	/**
	 * Create time sent as the lastRefreshTime parameter: the newest cached row before a request,
	 * or the last shown (oldest) row before loading more.
	 */
	private String lastRefreshTime;
	/**
	 * The server's count field, used as the number of list entries to read.
	 */
	private int phoneCount;
	/**
	 * Type of the active tab, used to filter every cache query. PhoneDAO treats 0 as all types.
	 */
	private int typeID = PhoneDAO.MISSION_TYPEID;
	
	/**
	 * Set from getTopCount, so it is 1 when a cached row has an image and 0 otherwise.
	 */
	private int topCount;
	//	load images
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	//	判断初次加载、下拉刷新还是上拉加载更多的标志
	private int initFlag = 0;
	public static final String SHAREDPREFERENCES_NAME="phone_intro";
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;
	//	处理列表更新与轮播消息的Handler
	private PhoneHandler phoneHandler = new PhoneHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetContentView(R.layout.phone_activity_layout);
		
		// The handler and the dialog's cancel listener must exist before initBaseData, which
		// starts the first request with jsonHttpResponseHandler.
		initHttpHandler();
		
		// Images are cached in memory and on disc. The adapter receives these options together
		// with the shared ImageLoader.
		this.options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new SimpleBitmapDisplayer())
			.build();
		
		//	显示首次使用时教程
		UMOUtil.showFrameIntro(SHAREDPREFERENCES_NAME, this, R.drawable.news_intro, mFrameLayout);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		nListView = (PListView) findViewById(R.id.phone_listView);
		
		TextView tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
		TextView tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
		TextView tvTitle3 = (TextView) findViewById(R.id.tvTitle3);
		tvTitle1.setOnClickListener(this);
		tvTitle2.setOnClickListener(this);
		tvTitle3.setOnClickListener(this);
		
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		mTextView.setText(getString(R.string.phone_title_activity));
		mMenuButton.setVisibility(View.VISIBLE);
		// The menu button is used as a back button: it closes this activity.
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDownButton.setVisibility(View.GONE);
		
		// Created before initBaseData because PhoneDAO.findAll clears and refills the list it is
		// given.
		phoneList = new ArrayList<Phone>();
		
		phoneDAO = new PhoneDAO(this);
		initBaseData();
		
	}
	
	/**
	 * 初始化网络请求Handler.
	 * 
	 */
	private void initHttpHandler() {
		this.jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				
				if (!isExist())
					return;
				
				//	加载框仍在显示或正在刷新时才处理结果
				if (PhoneActivity.this.getmLoadingDialog().isShowing() || initFlag != 0) {
					PhoneActivity.this.hideProgress();
					
					if (initFlag == 0 || initFlag == 1) {
						if (initFlag == 1) {
							// On a header refresh the shown rows are dropped. setupListView
							// refills the list from the cache afterwards.
							if (phoneList != null && phoneList.size() > 0) {
								phoneList.clear();
							}
						}
						List<Phone> phoneItemList = new ArrayList<Phone>();
						try {
							
							JSONObject phoneObject = response;
							// count limits the loop. If parsing throws part way through, the
							// entries read so far are still stored.
							phoneCount = phoneObject.getInt("count");
							JSONArray list = phoneObject.getJSONArray("list");
							for (int i = 0; i < phoneCount; i++) {
								JSONObject entry = list.getJSONObject(i);
								int id = entry.getInt("id");
								String image = "noImage";
								// An entry whose JSON text lacks voice_image keeps the marker
								// noImage, which PhoneDAO's image queries leave out.
								if (entry.toString().contains("voice_image")) {
									image = entry.getString("voice_image");
								}
								String phoneNum = entry.getString("telphone");
								String content = entry.getString("name");
								String create_time = entry.getString("create_time");
								// This local shadows the field, so the tab filter is not affected.
								int typeID = entry.getInt("typeId");
								
								Phone phoneItem = new Phone(id, content, image, phoneNum, create_time, typeID);
								phoneItemList.add(phoneItem);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (phoneDAO != null) {
							// Entries are written to the cache first. The list is then rebuilt
							// from the cache, not from the parsed objects.
							phoneDAO.add(phoneItemList);
						}
						
						// Flag 0 updates the list at once. Flag 1 goes through setupListView's
						// delayed path, which also closes the header.
						if (initFlag == 0) {
							setupListView(PhoneHandler.INIT_VIEW);
						} else if (initFlag == 1) {
							setupListView(PhoneHandler.ON_HEADER_REFRESH);
						}
					} else if (initFlag == 2) {
						String time = response.toString();
						if (phoneDAO != null) {
							phoneList = phoneDAO.beforTargetTime(phoneList, time, typeID);
							nListViewAdapter.notifyDataSetChanged();
							pullToRefreshView.onFooterRefreshComplete();
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if( !isExist() )
					return;
				
				// doError shows a toast only when errorCode is set. A null code shows nothing
				// here.
				PhoneActivity.this.doError(errorCode, errorMsg);
				PhoneActivity.this.hideProgress();
				// Failures on flags 0 and 1 end the header refresh; with an error code they also
				// hide the footer. Flag 2 does nothing beyond doError.
				if (initFlag == 0 || initFlag == 1) {
					// The footer is hidden only when an error code came back. The header refresh
					// is ended in both cases.
					if (errorCode != null) {
						UMOUtil.showToast(PhoneActivity.this, PhoneActivity.this.getString(R.string.load_failed));
						PhoneActivity.this.hideProgress();
						pullToRefreshView.getFootView().setVisibility(View.GONE);
					}
					pullToRefreshView.onHeaderRefreshComplete();
				} else if (initFlag == 2) {
					
				}
			}
		};
		
		// Cancelling the loading dialog calls UMOHttpService.stop for this activity.
		this.cancelListener = new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				UMOHttpService.stop(PhoneActivity.this, true);
				
			}
		};
		
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}
	
	/**
	 * 初始化活动数据.
	 * 
	 */
	private void initBaseData() {
		
		// getPhoneCount returns only 1 or 0, meaning "cache has rows" or "cache is empty".
		int count = phoneDAO.getPhoneCount();
		if (count > 0) {
			// A query with type 0 covers all types, so its first row gives the newest cached time.
			// The list is then reloaded for the current tab.
			phoneList = phoneDAO.findAll(phoneList, 0);
			lastRefreshTime = phoneList.get(0).getCreate_time();
			phoneList.clear();
			phoneList = phoneDAO.findAll(phoneList, typeID);
			
			// -1 matches neither flag, so this only sets the footer and builds the adapter over
			// the cached rows.
			setupListView(-1);
			// The dialog stays visible during the request. The first-load reply is only handled
			// while it is showing.
			showProgress();
			
		} else {
			// With an empty cache there is nothing to page through, so the footer is hidden.
			pullToRefreshView.getFootView().setVisibility(View.GONE);
			showProgress();
		}
		
		topCount = phoneDAO.getTopCount();
		if (topCount > 0) {
		}
		
		UMOHttpService.stop(this, true);
		// With nothing cached, no time is known and the request is sent without parameters.
		if (lastRefreshTime != null) {
			RequestParams params = new RequestParams();
			params.add("lastRefreshTime", lastRefreshTime);
			initFlag = 0;
			UMOHttpService.get("/news/v1/voiceBookList", params, jsonHttpResponseHandler);
		} else {
			initFlag = 0;
			UMOHttpService.get("/news/v1/voiceBookList", null, jsonHttpResponseHandler);
		}
		
	}
	
	/**
	 * 更新数据.
	 *
	 */
	private void setupListView(int flag) {
		
		hideProgress();
		pullToRefreshView.getFootView().setVisibility(View.VISIBLE);
		
		// Reloads at most the 10 newest cached rows of the current type into the same list object.
		phoneList = phoneDAO.findAll(phoneList, typeID);
		// With 1 to 3 rows the footer is hidden. With 0 rows it stays shown, and the adapter is still
		// made, so a later tab or pull fills it.
		if (phoneList.size() > 0 && phoneList.size() <= 3) {
			if (pullToRefreshView != null) {
				pullToRefreshView.hideFootView();
			}
		} else {
			if (pullToRefreshView != null && pullToRefreshView.getFootVisibility() != View.VISIBLE) {
				pullToRefreshView.showFootView();
			}
		}
		
		// The adapter is built once over phoneList. Later calls only notify it, since the list is
		// refilled in place.
		if (nListViewAdapter == null) {
			nListViewAdapter = new PListViewAdapter(this, phoneList, options, imageLoader);
			nListViewAdapter.setPhoneInterface(this);
			nListView.setAdapter(nListViewAdapter);
		}
		
		// On first load the newest shown time becomes lastRefreshTime. With no rows the previous
		// value is kept.
		if (flag == PhoneHandler.INIT_VIEW) {
			nListViewAdapter.notifyDataSetChanged();
			
			if (phoneList != null && phoneList.size() > 0) {
				lastRefreshTime = phoneList.get(0).getCreate_time();
			}
		} else if (flag == PhoneHandler.ON_HEADER_REFRESH) {
			// After a header refresh the list and the header are updated 2000 ms later on the
			// handler's thread.
			phoneHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					nListViewAdapter.notifyDataSetChanged();
					pullToRefreshView.onHeaderRefreshComplete();
				}
			}, 2000);
			
		}
		
	}
	
	/**
	 * Empties views, or creates it when it is null or already empty.
	 */
	private void initViewFlow(View headView) {
		if (views != null && views.size() > 0) {
			views.clear();
		} else {
			views = new ArrayList<View>();
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// Rows are ordered newest first, so the last one is the oldest shown, and its time is the
		// cutoff for older rows.
		if (phoneList != null && phoneList.size() != 0) {
			lastRefreshTime = phoneList.get(phoneList.size() - 1).getCreate_time();
		}
		
		if (phoneDAO != null) {
			// The cutoff goes in obj and the tab type in arg1. With a null cutoff the handler does
			// not load anything.
			Message message = Message.obtain();
			message.what = PhoneHandler.PUSH_MESSAGE;
			message.obj = lastRefreshTime;
			message.arg1 = typeID;
			phoneHandler.sendMessage(message);
		}
		
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		// The newest time is taken across all types, in a list of its own, so the shown tab keeps its
		// rows if the request fails.
		List<Phone> newestList = phoneDAO.findAll(new ArrayList<Phone>(), 0);
		// With an empty cache the previous lastRefreshTime is kept.
		if (newestList.size() != 0) {
			lastRefreshTime = newestList.get(0).getCreate_time();
		}
		
		UMOHttpService.stop(this, true);
		
		RequestParams params = new RequestParams();
		
		if (lastRefreshTime != null) {
			params.add("lastRefreshTime", lastRefreshTime);
		} else {
			// With no known time the request is sent without parameters.
			params = null;
		}
		
		initFlag = 1;
		UMOHttpService.get("/news/v1/voiceBookList", params, jsonHttpResponseHandler);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		mCurrentIndex = position;
		
		// Keeps position within the number of views. For example, with 4 views, position 9 becomes
		// 1.
		if(position > views.size()){
			position = position % views.size();
		}
		
		if (pageControlView != null) {
			pageControlView.generatePageControl(position % views.size(), 1);
		}
		if (topTextView != null) {
			topTextView.setText(topText[position]);
		}
	}
	
	private Timer mTimer;
	
	/**
	 * Any earlier timer is cancelled first. The first tick runs at once, then one every 5000 ms on
	 * the timer thread, so the ViewPager is only touched through the handler.
	 */
	private void startTimer() {
		if (mTimer != null) {
			stopTimer();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				phoneHandler.sendMessage(Message.obtain(phoneHandler, PhoneHandler.SPACE_TIME));
			}
		}, 0, 5000);// 这里是通过定时器每5秒发送一条信息，告诉handler处理viewpager轮播
	}
	
	private void stopTimer() {
		mTimer.cancel();
		mTimer = null;
	}
	
	@Override
	protected void onStart() {
		startTimer();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Scrolling stops while the activity is not visible, and onStart starts it again.
		if (mTimer != null) {
			stopTimer();
		}
		super.onStop();
	}
	
	//	自动轮播到下一张
	public void rightScroll() {
		if (viewPager != null) {
			// The pre-increment updates mCurrentIndex. For example, from Integer.MAX_VALUE - 1 it
			// reaches MAX_VALUE, so page 0 is chosen.
			int nextIndex = ++mCurrentIndex >= Integer.MAX_VALUE ? 0 : mCurrentIndex;
			viewPager.setCurrentItem(nextIndex, true);
		}
	}
	
	/**
	 * Runs messages on the thread it was made on. The activity is held weakly, so queued or
	 * delayed messages do not keep it alive.
	 */
	static class PhoneHandler extends Handler {
		
	    public static final int SPACE_TIME=9989;
	    public static final int INIT_VIEW=4608;
	    public static final int ON_HEADER_REFRESH=4609;
	    public static final int PUSH_MESSAGE=4610;
		
	    WeakReference<PhoneActivity> mActivity;
	    
	    PhoneHandler(PhoneActivity activity){
	        mActivity = new WeakReference<PhoneActivity>(activity);
	    }
	    
		@Override
		public void handleMessage(Message msg) {
			
			// If the activity has been collected, the message is dropped.
			PhoneActivity phoneActivity = mActivity.get();
			if (phoneActivity != null) { 
				if (msg.what == INIT_VIEW || msg.what == ON_HEADER_REFRESH) {
					if (msg.what == ON_HEADER_REFRESH) {
						if (phoneActivity.phoneList != null && phoneActivity.phoneList.size() > 0) {
							phoneActivity.phoneList.clear();
						}
					}
					
					// For these two codes, obj must be a UMOResponse. Its content is parsed like
					// the HTTP handler's JSON: count plus a list of entries.
					UMOResponse response = (UMOResponse) msg.obj;
					// Three cases are possible: an error, which goes to doError; a finished reply,
					// which is stored and redrawn; or neither, which shows the load-failed toast.
					if (response.isError()) {
						phoneActivity.doError(response.getErrorCode(), response.getErrorMsg());
					} else if (response.isFinished()) {
						String body = response.getContent();
						List<Phone> phoneItemList = new ArrayList<Phone>();
						try {
							
							JSONObject phoneObject = new JSONObject(body);
							phoneActivity.phoneCount = phoneObject.getInt("count");
							JSONArray list = phoneObject.getJSONArray("list");
							for (int i = 0; i < phoneActivity.phoneCount; i++) {
								JSONObject entry = list.getJSONObject(i);
								int id = entry.getInt("id");
								String image = "noImage";
								if (entry.toString().contains("voice_image")) {
									image = entry.getString("voice_image");
								}
								String phoneNum = entry.getString("telphone");
								String content = entry.getString("name");
								String create_time = entry.getString("create_time");
								int typeID = entry.getInt("typeId");
								
								Phone phoneItem = new Phone(id, content, image, phoneNum, create_time, typeID);
								phoneItemList.add(phoneItem);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (phoneActivity.phoneDAO != null) {
							phoneActivity.phoneDAO.add(phoneItemList);
						}
						
						phoneActivity.setupListView(msg.what);
						
					} else {// 后台响应码错误提示
						UMOUtil.showToast(phoneActivity, phoneActivity.getString(R.string.load_failed));
						phoneActivity.hideProgress();
						phoneActivity.pullToRefreshView.onHeaderRefreshComplete();
						phoneActivity.pullToRefreshView.getFootView().setVisibility(View.GONE);
					}
				} else if (msg.what == PUSH_MESSAGE) {
					// Load more: obj holds the cutoff time and arg1 the type.
					String time = (String) msg.obj;
					int typeID = msg.arg1;
					if (phoneActivity.phoneDAO != null && time != null) {
						// beforTargetTime appends without clearing, so each pull adds up to 10
						// older rows below those already shown.
						phoneActivity.phoneList = phoneActivity.phoneDAO.beforTargetTime(phoneActivity.phoneList, time,
							typeID);
						phoneActivity.nListViewAdapter.notifyDataSetChanged();
						phoneActivity.pullToRefreshView.onFooterRefreshComplete();
					}
				} else if (msg.what == SPACE_TIME) {
					// Timer tick: moves the ViewPager on by one page.
					phoneActivity.rightScroll();
				}
			}
		}
	    
	}
	
	/**
	 * errorCode must be numeric text, or parseInt throws NumberFormatException. Code 20501 has its
	 * own message, other codes share one, and null does nothing.
	 */
	public void doError(String errorCode, String errorMsg) {
		if (errorCode != null) {
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 20501:
				// 非法的lastRefreshTime参数
				UMOUtil.showToast(R.string.illegal_lastrefreshtime);
				break;
			default:
				// 未知错误
				UMOUtil.showToast(R.string.unknow_phone_error);
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops this activity's requests before it is torn down.
		UMOHttpService.stop(this, true);
		
		super.onDestroy();
	}

	@Override
	public void showDetails(final Phone phoneItem) {
		
		// The dialog title is "拨打" plus the entry's name. Its click places the call directly with
		// ACTION_CALL, which needs the CALL_PHONE permission.
		UMOUtil.showPhoneDialog(PhoneActivity.this, "拨打"+phoneItem.getContent(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =
						new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneItem.getPhoneNum()));
				startActivity(intent);
			}
		});
		
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Each title tab selects a type. Other ids keep the current type, but the list is still
		// reloaded.
		switch (v.getId()) {
		case R.id.tvTitle1:
			typeID = PhoneDAO.MISSION_TYPEID;
			break;
			
		case R.id.tvTitle2:
			
			typeID = PhoneDAO.LIFE_TYPEID;
			break;
			
		case R.id.tvTitle3:
			typeID = PhoneDAO.MEDICAL_TYPEID;
			break;
			
		default:
			
			break;
		}
		
		// A tab switch reads only the cache (10 newest rows of that type) and does not send a
		// request.
		phoneList = phoneDAO.findAll(phoneList, typeID);
		// 列表尚未建立时没有适配器
		if (nListViewAdapter != null) {
			nListViewAdapter.notifyDataSetChanged();
		}
		pullToRefreshView.onFooterRefreshComplete();
	}
	
}
