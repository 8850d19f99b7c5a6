/*
 * Shows the current user's reward-point history in a pull-to-refresh list that is backed by a
 * local SQLite cache. Every request to /points/v1/history shares one JSON response handler, and
 * initFlag tells that handler which path issued the request: 0 for entering the page, 1 for
 * refresh, 2 for load more. Fetched rows are stored through BonusHistoryDao along with a per-user
 * BonusHistoryIndexItem that records the lowest and highest history ids held, and the list is then
 * re-read from the DAO rather than taken from the response. HistoryHandler holds the fragment
 * weakly and renders load-more results on message 515. initContent must run first, because it
 * creates the handler, view, list and DAO that the other methods use.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListView;
import cn.com.dorrario.UMOHN.common.LoginInformation;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOFragment;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOResponse;
import cn.com.dorrario.UMOHN.setting.UserInformation;
import cn.com.dorrario.UMOHN.util.JsonUtil;
import cn.com.dorrario.UMOHN.util.MyLog;

import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分信息
 */
@SuppressLint({ "SimpleDateFormat", "NewApi", "ValidFragment" })
public class BonusHistoryFragment extends UMOFragment implements
		HistoryListView.HistoryListListener {
	// Offers pull-down refresh and pull-up load more, and reports both back to this fragment
	// through HistoryListListener.
	private HistoryListView hisListView = null;
	// Created once, on the first setupListView call; later updates only call notifyDataSetChanged
	// on it.
	private BonusHistoryAdapter historyAdapter;
	//保存要显示的数据队列
	private List<BonusHistoryItem> historyArrayList;
	//数据库辅助类，用于与数据联系
	private BonusHistoryDao hisDao;
	//需要操作的积分索引
	private BonusHistoryIndexItem currentIndex;
	//当前用户是否在数据库中有数据
	private boolean isIndexExist = false;
	//json数据获取方式 ：0 进入该页面时获取的数据，1 刷新数据，2 加载更多
	private int initFlag = 0;
	//数据加载处理器
	private HistoryHandler hisHandler = new HistoryHandler(this);
	//当前用户名
	private String userName = LoginInformation.getInstance().getmUserName();

	// Attached to the loading dialog, so cancelling the dialog stops the outstanding HTTP work.
	private DialogInterface.OnCancelListener cancelListener;

	// The activity is handed to UMOFragment, and every use here goes through mActivity.get() with
	// a null check.
	public BonusHistoryFragment(UMOActivity activity) {
		super(activity);
	}

	// Builds the single response handler used by initBaseData, onRefresh and onLoadMore, so it
	// must exist before any of them sends a request.
	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(mActivity.get()) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// A response is handled only while the fragment exists and, on the initial load,
				// only while its loading dialog is still showing; an initial load whose dialog was
				// dismissed is dropped.
				if(isExist()&&(initFlag!=0||getmLoadingDialog().isShowing())){
					hideProgress();
					// On the initial load the list is cleared so that rows re-read from the
					// database replace the old ones instead of being appended.
					if (initFlag == 0) {
						if (null != historyArrayList
								&& historyArrayList.size() > 0) {
							historyArrayList.clear();
						}
					}
					List<BonusHistoryItem> hisItems = new ArrayList<BonusHistoryItem>();
					JSONObject hisObject = response;
					try {
						MyLog.i("积分明细" + response.toString());
						// Each entry of "list" becomes a BonusHistoryItem, and a missing typeName
						// becomes an empty description.
						JSONArray list = hisObject.getJSONArray("list");

						Log.e("list.length", list.length() + "");
						for (int i = 0; i < list.length(); i++) {
							JSONObject jsonObject = list.getJSONObject(i);
							int id = jsonObject.getInt("rewardPointHistoryId");
							int typeid = jsonObject.getInt("rewardPointTypeId");
							double value = jsonObject.getInt("value");
							double balance = jsonObject.getInt("balance");
							String time = jsonObject.getString("time");
							String desc = JsonUtil.getStringResult(jsonObject,
									"typeName");
							BonusHistoryItem item = new BonusHistoryItem(id,
									typeid, value, balance, time, desc == null?"":desc);
							hisItems.add(item);
						}
						// An empty page stores nothing; currentIndex is reloaded so that
						// setupListView can still show the cached rows.
						if (hisItems.size() == 0) {
							currentIndex = hisDao.getIndexItemByUser(userName);
						} else {
							// 添加至数据库中
							if (hisDao != null) {

								// The first row is taken as the newest id and the last as the
								// oldest, so pages are expected in descending id order; for
								// example, ids 58 down to 49 give newToId 58 and newFromId 49.
								int newToId = hisItems.get(0).getId();
								int newFromId = hisItems.get(list.length() - 1)
										.getId();
								if (initFlag == 0 || initFlag == 1) {// 进入历史页面时调用或刷新时
									// With no cached index, one is created that spans exactly this
									// page with loadAll 0, and isIndexExist is set so later
									// responses take the merge branch.
									if (!isIndexExist) {// 用户不在索引里

										currentIndex = new BonusHistoryIndexItem(
												newFromId, newToId, userName, 0);
										hisDao.addIndex(currentIndex);
										isIndexExist = true;
										hisDao.add(hisItems, userName);
									} else {
										BonusHistoryIndexItem index = hisDao
												.getIndexItemByUser(userName);
										// Rows are stored only when the page reaches past the
										// cached newest id; the range then widens, so a cached
										// range of 40..50 and a page of 49..58 becomes 40..58.
										if (newToId > index.getToHistoryId()) {
											// 插入新数据数据库中
											hisDao.add(hisItems, userName);
										}
										index.setToHistoryId(Math.max(newToId,
												index.getToHistoryId()));
										index.setFromHistoryId(Math.min(
												newFromId,
												index.getFromHistoryId()));
										currentIndex = index;
										hisDao.updateIndex(index);
									}
								} else {// 加载更多时调用

									// For load more, currentIndex is lowered to the page's oldest
									// id so that later database reads include it; the stored index
									// is merged by min and max, and rows are added only when the
									// page goes below the cached oldest id.
									currentIndex.setFromHistoryId(newFromId);
									BonusHistoryIndexItem index = hisDao
											.getIndexItemByUser(userName);
									if (newFromId < index.getFromHistoryId()) {
										// 插入新数据数据库中
										hisDao.add(hisItems, userName);
									}
									index.setToHistoryId(Math.max(newToId,
											index.getToHistoryId()));
									index.setFromHistoryId(Math.min(newFromId,
											index.getFromHistoryId()));
									hisDao.updateIndex(index);
								}
							}
						}
						// Display codes: 513 notifies the adapter at once, 514 notifies after the
						// refresh delay, and load more is handed to HistoryHandler as 515.
						if (initFlag == 0) {// 进入历史页面时调用
							setupListView(513);
						} else if (initFlag == 1) {// 刷新时调用
							setupListView(514);
						} else {// 加载更多时调用
								// 直接从数据库中查询出来
							if (hisItems.size() < 10) {
								BonusHistoryIndexItem index = hisDao
										.getIndexItemByUser(userName);
								index.setLoadAll(1);
								hisDao.updateIndex(index);
							}
							Message message = Message.obtain();
							message.what = 515;
							hisHandler.sendMessage(message);
						}

					} catch (Exception e) {
						hideProgress();
						hisListView.stopRefresh();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if(isExist()){
					// Shows a toast for the error code, ends the indicators, and falls back to the
					// cached rows through setupListView(513).
					doError(errorCode, errorMsg);
					hideProgress();
					hisListView.stopRefresh();
					hisListView.stopLoading();
					currentIndex = hisDao.getIndexItemByUser(userName);
					setupListView(513);
				}
			}

		};
		cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(cancelListener!=null){
					UMOHttpService.stop(mActivity.get(), true);
				}
			}
		};
		// Registered on the shared loading dialog, which is also checked in onSuccess.
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	// On the initial load, a user with no index is fetched without parameters; otherwise the
	// cached newest id is sent as fromHistoryId.
	private void initBaseData() {
		showProgress();
		if (mActivity.get() != null) {
			// Stops any earlier request first, since every response lands in the same handler and
			// is read against the current initFlag.
			UMOHttpService.stop(mActivity.get(), true);
			isIndexExist = hisDao.isIndexExist(userName);
			MyLog.i("dbUser is Exist =" + isIndexExist);
			initFlag = 0;
			if (!isIndexExist) {
				UMOHttpService.get("/points/v1/history", null,
						jsonHttpResponseHandler);
			} else {
				BonusHistoryIndexItem index = hisDao.getIndexItemByUser(userName);
				RequestParams params = new RequestParams();
				params.add("fromHistoryId", "" + index.getToHistoryId());
				MyLog.i("fromHistoryId = " + index.getToHistoryId());
				UMOHttpService.get("/points/v1/history", params,
						jsonHttpResponseHandler);
			}
		}
	}

	// Re-reads historyArrayList from the DAO for currentIndex, then moves currentIndex.toHistoryId
	// to the last row's id; when currentIndex has a user, that read must return at least one row.
	private void setupListView(int code) {
		hideProgress();
		hisListView.enablePullUp(true);
		if(currentIndex.getUser()!=null){
			historyArrayList = hisDao.findAllByIndex(historyArrayList, currentIndex);
			currentIndex.setToHistoryId(historyArrayList.get(historyArrayList.size()-1).getId());
			Log.e("historyArrayList.size()==", historyArrayList.size() + "");
		}
		// Pull-up stays enabled only for a multiple of 10 rows: 30 rows keep it on, while 23 turn
		// it off because the last page was partial.
		if (historyArrayList.size() % 10 != 0 && hisListView != null) {
			hisListView.enablePullUp(false);
		}
		if(historyAdapter == null){
			historyAdapter = new BonusHistoryAdapter(mActivity.get(),
					historyArrayList);
			hisListView.setAdapter(historyAdapter);
			hisListView.setHistoryListListener(this);
		}
		// 如果不是加载更多,则重置HistoryAdapter，表明数据源发生了变更
		if (code == 513) {
			historyAdapter.notifyDataSetChanged();
		} else if (code == 514) {// 当刷新时，展示动画，等待数据显示
			// On refresh the adapter is notified after 2000 ms, and onDataChange then resets the
			// refresh header.
			hisHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					historyAdapter.notifyDataSetChanged();
					onDataChange();
				}
			}, 2000);
		}
	}

	/***********************************
	 * 与刷新时间和刷新视图相关
	 ***********************************/
	private void onDataChange() {// 还原刷新状态
		// Ends the refresh animation and stamps the header with the current time in MM-dd HH:mm
		// format.
		hisListView.stopRefresh();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		hisListView.setRefreshTime(" " + dateFormat.format(date)); // display the time like: 12-30 10:03
	}

	// Asks for everything after the cached newest id, using pageSize Integer.MAX_VALUE so that one
	// response covers all new rows; initFlag 1 routes it to the merge and the delayed display.
	@Override
	public void onRefresh() {
		if (mActivity.get() != null) {
			UMOHttpService.stop(mActivity.get(), true);
			BonusHistoryIndexItem index = hisDao.getIndexItemByUser(userName);
			RequestParams params = new RequestParams();
			params.add("fromHistoryId", "" + index.getToHistoryId());
			params.add("pageSize", Integer.MAX_VALUE + "");
			initFlag = 1;
			UMOHttpService.get("/points/v1/history", params,
					jsonHttpResponseHandler);
		}
	}

	// A null code shows nothing, and a non-numeric code makes parseInt throw
	// NumberFormatException; 20201 and 20202 have their own string resources, and any other code
	// gets the generic bonus error.
	public void doError(String errorCode, String errorMsg) {
		if(errorCode != null){
			int error = Integer.parseInt(errorCode);
			switch(error){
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

	// The order matters: the response handler, list view, list and DAO must all exist before
	// initBaseData sends the first request.
	@Override
	public void initContent() {
		if (mActivity.get() != null) {
			initHttpHandler();
			hisListView = (HistoryListView) mRootView.findViewById(R.id.bones_history_listView);
			hisListView.enablePullUp(true);
			historyArrayList = new ArrayList<BonusHistoryItem>();
			hisDao = new BonusHistoryDao(mActivity.get());
			bonus_his_cur_value_textview = (TextView) mRootView.findViewById(R.id.bonus_his_cur_value_textview);
			// The same total score is set again in onResume, so it is refreshed whenever the page
			// returns.
			bonus_his_cur_value_textview.setText(UserInformation.getInstance().getTotalScore());
			initBaseData();
		}
	}

	@Override
	public int getFlagmentLayout() {
		return R.layout.bonus_history_layout;
	}

	// While loadAll is 0, asks for rows up to the cached oldest id with initFlag 2; otherwise
	// posts 515 so the next rows come from the database alone.
	@Override
	public void onLoadMore() {
		if (mActivity.get() != null) {
			UMOHttpService.stop(mActivity.get(), true);
			BonusHistoryIndexItem index = hisDao.getIndexItemByUser(userName);
			//如果尚未读取完所有数据，则发送请求，否则直接从数据库中加载
			if (index.getLoadAll() == 0) {
				RequestParams params = new RequestParams();
				params.add("toHistoryId", "" + index.getFromHistoryId());
				initFlag = 2;
				UMOHttpService.get("/points/v1/history", params,
						jsonHttpResponseHandler);
			} else {
				Message message = Message.obtain();
				message.what = 515;
				hisHandler.sendMessage(message);
			}
		}
	}

	// Assigned in initContent, so onResume depends on initContent having run.
	private TextView bonus_his_cur_value_textview;

	@Override
	public void onResume() {
		bonus_his_cur_value_textview.setText(UserInformation.getInstance().getTotalScore());
		super.onResume();
	}

	/*****************************************
	 * 历史展示handler
	 ****************************************/
	static class HistoryHandler extends Handler {
		/**
		 * A weak reference, so queued messages and delayed runnables don't keep the fragment
		 * alive; messages for a collected fragment are ignored.
		 */
		WeakReference<BonusHistoryFragment> mFragment;

		HistoryHandler(BonusHistoryFragment hisFragment) {
			mFragment = new WeakReference<BonusHistoryFragment>(hisFragment);
		}

		/**
		 * For 513 and 514, msg.obj must be a UMOResponse, and 514 clears the list first; 515 takes
		 * no payload.
		 */
		@Override
		public void handleMessage(Message msg) {
			BonusHistoryFragment hisFragment = mFragment.get();
			if (hisFragment != null) {
				if(msg.what == 513 || msg.what == 514){
					if (msg.what == 514) {
						if (null != hisFragment.historyArrayList && hisFragment.historyArrayList.size() > 0) {
							hisFragment.historyArrayList.clear();
						}
					}
					UMOResponse response = (UMOResponse) msg.obj;
					// An error response goes to doError; a finished response is parsed with its
					// description read from rewardpointdesc; anything else shows the load-failed
					// toast and re-enables pull-up.
					if (response.isError()) {//返回错误信息
						hisFragment.doError(response.getErrorCode(), response.getErrorMsg());
					} else if (response.isFinished()) {//返回数据正确
						List<BonusHistoryItem> hisItems = new ArrayList<BonusHistoryItem>();
						JSONObject hisObject;
						try {
							hisObject = new JSONObject(response.getContent());
							JSONArray list = hisObject.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject jsonObject = list.getJSONObject(i);
								int id = jsonObject.getInt("rewardPointHistoryId");
								int typeid = jsonObject.getInt("rewardPointTypeId");
								double value = jsonObject.getInt("value");
								double balance = jsonObject.getInt("balance");
								String time = jsonObject.getString("time");
								String desc = jsonObject.getString("rewardpointdesc");
								BonusHistoryItem item = new BonusHistoryItem(id, typeid, value, balance, time, desc);
								hisItems.add(item);
								// 添加至数据库中
								if (hisFragment.hisDao != null) {
									int newToId = hisItems.get(0).getId();
									int newFromId = hisItems.get(list.length()-1).getId();
									// Unlike the JSON handler, an index created here starts with
									// loadAll 1.
									if (!hisFragment.isIndexExist) {
										// 用户不存在,插入用户，并创建索引和添加记录
										hisFragment.currentIndex = new BonusHistoryIndexItem(newFromId, newToId, hisFragment.userName, 1);
										hisFragment.hisDao.addIndex(hisFragment.currentIndex);
										hisFragment.hisDao.add(hisItems, hisFragment.userName);
									} else {
										BonusHistoryIndexItem index = hisFragment.hisDao.getIndexItemByUser(hisFragment.userName);
										if (newToId > index.getToHistoryId()) {
											// 插入新数据库中
											hisFragment.hisDao.add(hisItems, hisFragment.userName);
										}
										index.setToHistoryId(Math.max(newToId, index.getToHistoryId()));
										index.setFromHistoryId(Math.min(newFromId, index.getFromHistoryId()));
										hisFragment.currentIndex = index;
										hisFragment.hisDao.updateIndex(index);
									}
								}
								hisFragment.setupListView(msg.what);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {//返回网络请求失败
						UMOUtil.showToast(hisFragment.mActivity.get(),
								hisFragment.mActivity.get().getString(R.string.load_failed));
						hisFragment.hideProgress();
						hisFragment.hisListView.enablePullUp(true);
					}
				}else if (msg.what == 515) {// 加载数据
					// Appends the next rows from the DAO, advances currentIndex.toHistoryId to the
					// last row, stops the load-more spinner, and turns off pull-up when the count
					// is no longer a multiple of 10.
					if (hisFragment.hisDao != null) {
						hisFragment.historyArrayList = hisFragment.hisDao.findLoadByIndex(hisFragment.historyArrayList,hisFragment.currentIndex);
						int lastIndex = hisFragment.historyArrayList.size() - 1;
						hisFragment.currentIndex.setToHistoryId(hisFragment.historyArrayList.get(lastIndex).getId());
						hisFragment.historyAdapter.notifyDataSetChanged();
						hisFragment.hisListView.stopLoading();
						if (hisFragment.historyArrayList.size() % 10 != 0) {
							hisFragment.hisListView.enablePullUp(false);
						}
					}
				}
			}
		}
	}

}
