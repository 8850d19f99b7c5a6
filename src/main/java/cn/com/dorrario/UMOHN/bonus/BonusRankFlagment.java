/*
 * Loads a points ranking from the server and shows it in a pull-to-refresh list, with a header
 * giving how many places the ranking covers. The first load starts from initContent, shows a
 * loading dialog and sets initFlag. A pull-down refresh clears initFlag and sends the same GET
 * through the same shared response handler. That handler fills bonusRankArrayList, which the
 * lazily created adapter reads directly, then notifies the adapter; for refreshes only, it also
 * ends the refresh animation and stamps the refresh time. Failures go through doError, which maps
 * server error codes to toasts or to a jump to the login screen.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListView;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOFragment;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.login.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"ValidFragment","SimpleDateFormat"})
public class BonusRankFlagment extends UMOFragment implements
		HistoryListView.HistoryListListener {

	private HistoryListView bonus_rank_listView = null;
	private BonusRankAdapter rankAdapter;
	/**
	 * 加载框取消监听
	 */
	private DialogInterface.OnCancelListener cancelListener;
	
	private TextView bonus_rank_rank_count;

	// True during the first load and false after a pull refresh; it decides whether a response is
	// dropped once the loading dialog is gone and whether old rows are cleared.
	private boolean initFlag = true;
	
	// Shared by reference with the adapter, so rows added here appear only after
	// notifyDataSetChanged.
	private List<BonusRankItem> bonusRankArrayList;
	
	
	public BonusRankFlagment(UMOActivity activity) {
		super(activity);
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initContent() {

		if (mActivity.get() != null) {
			initHttpHandler();
			bonus_rank_rank_count = (TextView)mRootView.findViewById(R.id.bonus_rank_rank_count);
			bonus_rank_listView = (HistoryListView) mRootView.findViewById(R.id.bonus_rank_listView);
			
			// Only pull-down refresh is used, and the request carries no paging, so onLoadMore has
			// nothing to do.
			bonus_rank_listView.enablePullUp(false);
			bonusRankArrayList = new ArrayList<BonusRankItem>();
			initBaseData();
		}
	}

	@Override
	public int getFlagmentLayout() {
		return R.layout.bonus_rank_layout;
	}

	@Override
	public void onRefresh() {
		if (mActivity.get() != null) {
			UMOHttpService.stop(mActivity.get(), true);
			initFlag = false;
			UMOHttpService.get("/points/v1/rank",
					null, jsonHttpResponseHandler);
		}
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 初始化网络回调内容
	 */
	private void initHttpHandler() {

		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(
				mActivity.get()) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (isExist()
						&& getRequestURI().toString().contains(
								"/points/v1/rank")) {
					// During the first load the loading dialog shows whether the request is still
					// wanted; if the dialog has been dismissed or cancelled, the response is
					// ignored.
					if (initFlag) {
						if (!getmLoadingDialog().isShowing()) {
							return;
						}
					}
					hideProgress();
					// Only a refresh clears old rows; on the first load the list is still the
					// empty one made in initContent.
					if (!initFlag && bonusRankArrayList != null && bonusRankArrayList.size()>0) {
						bonusRankArrayList.clear();
					}
					JSONObject rankObject = response;
					try {
						// The header defaults to 200 places when the response has no count; a
						// count of "50" gives "(前50名)".
						String textcount="(前200名)";
						if(rankObject.has("count")){
							textcount="(前"+rankObject.getString("count")+"名)";
						}
						
						bonus_rank_rank_count.setText(textcount);
						JSONArray list = rankObject.getJSONArray("ranks");
						for (int i = 0; i < list.length(); i++) {
							JSONObject jsonObject = list.getJSONObject(i);
							String userName="";
							// userName is optional and falls back to an empty string, but score
							// and rank are required; a row missing either throws and ends the
							// loop, leaving the rows added so far in the list.
							if(jsonObject.has("userName")){
								userName=jsonObject.getString("userName");
							}
							int score=jsonObject.getInt("score");
							int rank = jsonObject.getInt("rank");
							BonusRankItem item = new BonusRankItem(userName,score,rank);
							bonusRankArrayList.add(item);
						}
						
						// 2049 marks the first load and 2050 a refresh; initListView branches on
						// them.
						if(initFlag){
							initListView(2049);
						}else{
							initListView(2050);
						}
					} catch (Exception e) {
						bonus_rank_listView.stopRefresh();
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					doError(errorCode, errorMsg);
					hideProgress();
					bonus_rank_listView.stopRefresh();
				}
			}
		};

		// Cancelling the loading dialog also stops this activity's HTTP requests through
		// UMOHttpService.
		cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mActivity.get() != null) {
					UMOHttpService.stop(mActivity.get(), true);
				}
			}
		};
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}
	
	
	
	private void initListView(int flag) {
		hideProgress();
		// The adapter is made once, on the first successful response, and bound to the same list
		// object; later calls only notify it. The fragment registers as the list's listener only
		// here.
		if (rankAdapter == null && bonusRankArrayList != null) {
			if(mActivity.get() == null)
				return;
			rankAdapter = new BonusRankAdapter(
					mActivity.get(), bonusRankArrayList);
			bonus_rank_listView.setAdapter(rankAdapter);
			bonus_rank_listView.setHistoryListListener(this);
		}
		// Both flags redraw the rows; only a refresh (2050) also stops the pull animation and
		// updates the time label.
		if (flag == 2049) {
			rankAdapter.notifyDataSetChanged();
		} else if (flag == 2050) {
			rankAdapter.notifyDataSetChanged();
			onDataChange();
		}
	}
	
	private void onDataChange() {
		bonus_rank_listView.stopRefresh();
		Date date = new Date(System.currentTimeMillis());
		// The pattern gives month-day and 24-hour time, shown after a leading space.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		bonus_rank_listView.setRefreshTime(" "
				+ dateFormat.format(date));
	}
	
	private void initBaseData() {
		Log.e("", "3");
		showProgress();
		if (mActivity.get() != null) {
			UMOHttpService.stop(mActivity.get(), true);
			// Marks this as the first load, so onSuccess keeps the loading-dialog check and does
			// not clear rows.
			initFlag = true;
			UMOHttpService.get("/points/v1/rank",
					null, jsonHttpResponseHandler);
		}
	}
	
	public void doError(String errorCode, String errorMsg) {
		// A null code does nothing; a code that is not a number makes Integer.parseInt throw
		// NumberFormatException.
		if (errorCode != null) {
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 20119:// 账户异常，用户未登录
				// Clears stored login data, opens LoginActivity with isLogin set, and shows a hint
				// to sign in again.
				if (mActivity.get() != null) {
					// 清空个人信息
					UMOUtil.clearLoginInformation(mActivity.get());
					// 跳转到登录界面
					Intent intent = new Intent();
					intent.setClass(mActivity.get(), LoginActivity.class);
					intent.putExtra("isLogin", true);
					mActivity.get().startActivity(intent);
					UMOUtil.showToast(R.string.reload_hint);
				}
				break;
			case 20202:// 公告时间查询参数错误
				UMOUtil.showToast(R.string.illegal_ann_time);
				break;
			case 21101:// 无法获取公告类型
				// This code is handled silently, with no toast.
				break;
			case 21102:// 公告类型参数不正确
				UMOUtil.showToast(R.string.illegal_ann_type);
				break;
			// Any other code shows the generic points error toast.
			default:
				UMOUtil.showToast(R.string.unknow_bonus_error);
				break;
			}
		}
	}

}
