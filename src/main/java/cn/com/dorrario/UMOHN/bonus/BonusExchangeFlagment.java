/*
 * Shows the list of rewards that can be bought with points, along with the user's current score
 * and rank, and lets the user open a reward's detail screen or exchange points for it. A single
 * JSON handler serves both the rewards list request and the exchange request, and it tells them
 * apart by the request URI. The initFlag field records whether the latest list load is the first
 * one or a pull-down refresh, and each case handles the response and updates the list view
 * differently. After a successful exchange, the shown totals and the UserInformation singleton are
 * updated from the reply. Failures go through doError, which maps server codes to a toast, a
 * dialog or a return to login.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListView;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOFragment;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.setting.UserInformation;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "SimpleDateFormat" })
public class BonusExchangeFlagment extends UMOFragment implements HistoryListView.HistoryListListener,
		BonusExchangeGoodsAdapter.ExchangeGoodsInterface {

	private HistoryListView bonus_Exchange_listView = null;
	private TextView bonus_Current_TextView;
	private TextView bonus_User_Rank_TextView;
	private List<BonusExchangeGoodsItem> bonusGoodsArrayList;
	private BonusExchangeGoodsAdapter exchangeGoodsAdapter;
	// True for the initial load started by initBaseData and false after a pull-down refresh; the
	// response handler uses it to decide whether to clear the list and how to finish.
	private boolean initFlag = true;
	// Image options for the reward pictures: the placeholder is shown while loading, for an empty
	// URI and on failure, and loaded images are cached in memory and on disk.
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_holder)
			.showImageForEmptyUri(R.drawable.image_holder).showImageOnFail(R.drawable.image_holder).cacheInMemory().cacheOnDisc()
			.displayer(new SimpleBitmapDisplayer()).build();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DialogInterface.OnCancelListener cancelListener;

	public BonusExchangeFlagment(UMOActivity activity) {
		super(activity);
	}

	@Override
	public void initContent() {
		// mActivity.get() can return null, so the content is built only while an activity is
		// available.
		if (mActivity.get() != null) {
			// The handler is created first because initBaseData passes it to the request and
			// attaches the dialog cancel listener.
			initHttpHandler();
			bonus_Current_TextView = (TextView) mRootView.findViewById(R.id.bonus_exchange_current_value_textview);
			bonus_User_Rank_TextView = (TextView) mRootView.findViewById(R.id.bonus_exchange_cancurrent_value_textview);
			bonus_Exchange_listView = (HistoryListView) mRootView.findViewById(R.id.bonus_exchange_listView);
			bonus_Current_TextView.setText(UserInformation.getInstance().getTotalScore());
			bonus_User_Rank_TextView.setText(UserInformation.getInstance().getCurrentUserRank());
			// Only pull-down refresh is enabled; onLoadMore is never needed.
			bonus_Exchange_listView.enablePullUp(false);
			// This same list object is later handed to the adapter, so the handler's clear and add
			// calls show up on notifyDataSetChanged; replacing the list would break that link.
			bonusGoodsArrayList = new ArrayList<BonusExchangeGoodsItem>();
			initBaseData();
		}
	}

	@Override
	public int getFlagmentLayout() {
		return R.layout.bonus_exchange_layout;
	}

	@Override
	public void onRefresh() {
		if (mActivity.get() != null) {
			// Any in-flight request for the activity is cancelled before the refresh is sent.
			UMOHttpService.stop(mActivity.get(), true);
			RequestParams params = new RequestParams();
			params.add("scoreStart", "0");
			params.add("scoreEnd", "0");
			params.add("lastRewardId", "0");
			params.add("lastRewardScore", "0");
			params.add("pageSize", "0");
			// Marks this load as a refresh, so the response replaces the items and stamps the
			// refresh time.
			initFlag = false;
			UMOHttpService.get("/points/v1/rewards", params, jsonHttpResponseHandler);
		}
	}

	@Override
	public void onLoadMore() {

	}

	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(mActivity.get()) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (isExist()) {
					// The path decides which reply this is: rewards list or exchange result.
					String url = getRequestURI().toString();
					if (url.contains("/points/v1/rewards")) {
						// An initial load is processed only while the loading dialog is still
						// showing; a refresh is always processed.
						if (!initFlag || getmLoadingDialog().isShowing()) {
							hideProgress();
							// A refresh empties the list before refilling it, while the initial
							// load appends to it.
							if (!initFlag && bonusGoodsArrayList != null && bonusGoodsArrayList.size() > 0) {
								bonusGoodsArrayList.clear();
							}
							JSONObject goodsObject = response;
							try {
								JSONArray list = goodsObject.getJSONArray("list");
								for (int i = 0; i < list.length(); i++) {
									JSONObject jsonObject = list.getJSONObject(i);
									String id = jsonObject.getString("id");
									String name = jsonObject.getString("name");
									String point = jsonObject.getString("point");
									String price = jsonObject.getString("price");
									String imgSrc = jsonObject.getString("imgSrc");
									String startTime = jsonObject.getString("startTime");
									String endTime = jsonObject.getString("endTime");
									// content is optional and defaults to an empty string; each of
									// the other seven keys is required, and a missing one jumps to
									// the catch.
									String content = "";
									if (jsonObject.has("content")) {
										content = jsonObject.getString("content");
									}
									BonusExchangeGoodsItem bonusExchangeGoodsItem = new BonusExchangeGoodsItem(id, name,
											point, price, imgSrc, startTime, endTime, content);
									bonusGoodsArrayList.add(bonusExchangeGoodsItem);
								}
								// 2049 only notifies the adapter, while 2050 also ends the
								// pull-down animation and stamps the refresh time.
								if (initFlag) {
									initListView(2049);
								} else {
									initListView(2050);
								}
							} catch (Exception e) {
								bonus_Exchange_listView.stopRefresh();
								// The items read so far are shown.
								initListView(2049);
								e.printStackTrace();
							}
						}
					} else if (url.contains("/points/v1/exchange")) {
						hideProgress();
						JSONObject resultObject = response;
						try {
							String result = resultObject.getString("msg");
							// The server's msg is compared without regard to case; any other msg
							// is shown inside the failure dialog.
							if ("SUCCESS".equalsIgnoreCase(result)) {
								/* 提示兑换成功 */
								UMOUtil.showDialog(mActivity.get(), "提示", "兑换成功!");
								String rank = resultObject.getString("currentUserRank");
								String totalScore = resultObject.getString("totalScore");
								// The reply's totals go both to the visible text views and to
								// UserInformation, so the next onResume shows the same values.
								bonus_Current_TextView.setText(totalScore);
								bonus_User_Rank_TextView.setText(rank);
								UserInformation.getInstance().setTotalScore(resultObject.getString("totalScore"));
								UserInformation.getInstance().setCurrentUserRank(
										resultObject.getString("currentUserRank"));
								UserInformation.getInstance().setUserExchangeScore(
										resultObject.getString("userExchangeScore"));
							} else {
								UMOUtil.showDialog(mActivity.get(), "提示", "兑换失败," + result + "!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					doError(errorCode, errorMsg);
					hideProgress();
					// Ends any pull-down animation, since a failed refresh would otherwise leave
					// the list in its refreshing state.
					bonus_Exchange_listView.stopRefresh();
				}
			}
		};
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mActivity.get() != null) {
					UMOHttpService.stop(mActivity.get(), true);
				}
			}
		};
		// Cancelling the loading dialog stops the activity's requests, whether that is a list load
		// or an exchange.
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	private void initListView(int code) {
		hideProgress();
		// The adapter is created once and bound to the shared list; later calls only notify it.
		if (exchangeGoodsAdapter == null && bonusGoodsArrayList != null) {
			if (mActivity.get() == null)
				return;
			exchangeGoodsAdapter = new BonusExchangeGoodsAdapter(mActivity.get(), bonusGoodsArrayList, options,
					imageLoader, this);
			bonus_Exchange_listView.setAdapter(exchangeGoodsAdapter);
			bonus_Exchange_listView.setHistoryListListener(this);
		}
		if (code == 2049) {
			exchangeGoodsAdapter.notifyDataSetChanged();
		} else if (code == 2050) {
			exchangeGoodsAdapter.notifyDataSetChanged();
			onDataChange();
		}
	}

	// Ends the pull-down animation and shows the current time as " MM-dd HH:mm", with a leading
	// space, as the last refresh time.
	private void onDataChange() {
		bonus_Exchange_listView.stopRefresh();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		bonus_Exchange_listView.setRefreshTime(" " + dateFormat.format(date));
	}

	private void initBaseData() {
		// The progress dialog is shown before the activity check, and the rewards handler later
		// relies on it showing to accept the initial load.
		showProgress();
		if (mActivity.get() != null) {
			UMOHttpService.stop(mActivity.get(), true);
			RequestParams params = new RequestParams();
			params.add("scoreStart", "0");
			params.add("scoreEnd", "0");
			params.add("lastRewardId", "0");
			params.add("lastRewardScore", "0");
			params.add("pageSize", "0");
			// Sets the initial-load mode so that the response appends items and finishes with code
			// 2049.
			initFlag = true;
			UMOHttpService.get("/points/v1/rewards", params, jsonHttpResponseHandler);
		}
	}

	public void doError(String errorCode, String errorMsg) {
		// A null code is ignored; a non-numeric code makes parseInt throw NumberFormatException.
		if (errorCode != null) {
			int code = Integer.parseInt(errorCode);
			switch (code) {
			// Codes 20119 and 21101 clear the login and open LoginActivity, but the host activity
			// is not finished.
			case 20119:
				if (mActivity.get() != null) {
					UMOUtil.clearLoginInformation(mActivity.get());
					Intent intent = new Intent();
					intent.setClass(mActivity.get(), LoginActivity.class);
					intent.putExtra("isLogin", true);
					mActivity.get().startActivity(intent);
					UMOUtil.showToast(R.string.reload_hint);
				}
				break;
			case 20202:
				UMOUtil.showToast(R.string.illegal_ann_time);
				break;
			case 21101: {
				if (mActivity.get() != null) {
					UMOUtil.clearLoginInformation(mActivity.get());
					Intent intent = new Intent();
					intent.setClass(mActivity.get(), LoginActivity.class);
					intent.putExtra("isLogin", true);
					mActivity.get().startActivity(intent);
					UMOUtil.showToast(R.string.reload_hint);
				} else {
					UMOUtil.showToast("用户不存在");
				}
				break;
			}
			case 21102:
				UMOUtil.showToast(R.string.illegal_ann_type);
				break;
			// Codes 21103 and 21104 are shown in dialogs, while the other known codes are shown as
			// toasts.
			case 21103: {
				UMOUtil.showDialog(mActivity.get(), "提示", "积分不足,兑换失败!");
				break;
			}
			case 21104: {
				UMOUtil.showDialog(mActivity.get(), "提示", "积分参数不合法,兑换失败!");
				break;
			}
			// Any unlisted code shows a generic bonus error toast.
			default:
				UMOUtil.showToast(R.string.unknow_bonus_error);
				break;
			}
		}
	}

	@Override
	public void showDetails(BonusExchangeGoodsItem goodsItem) {
		Intent intent = new Intent();
		intent.setClass(mActivity.get(), BonusExchangeGoodsDetailActivity.class);
		intent.putExtra("id", goodsItem.getId());
		intent.putExtra("name", goodsItem.getName());
		intent.putExtra("point", goodsItem.getPoint());
		intent.putExtra("price", goodsItem.getPrice());
		intent.putExtra("imgSrc", goodsItem.getImgSrc());
		intent.putExtra("startTime", goodsItem.getStartTime());
		intent.putExtra("endTime", goodsItem.getEndTime());
		intent.putExtra("content", goodsItem.getContent());
		mActivity.get().startActivity(intent);
	}

	@Override
	public void exchangeGoods(final BonusExchangeGoodsItem goodsItem) {
		// The exchange request is sent only after the user confirms in the dialog.
		UMOUtil.showDialog(mActivity.get(), "提示", "您确认兑换『" + goodsItem.getName() + "』吗?", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = goodsItem.getId();
				String score = goodsItem.getPoint();
				postExchangeGoods(id, score);
			}
		});
	}

	// The request carries only productId; the reply is handled by the exchange branch of the
	// shared handler.
	private void postExchangeGoods(String id, String score) {
		showProgress();
		if (mActivity.get() != null) {
			// Cancels any list load still in progress, so its response never arrives.
			UMOHttpService.stop(mActivity.get(), true);
			RequestParams params = new RequestParams();
			params.add("productId", id);
			UMOHttpService.post("/points/v1/exchange", params, jsonHttpResponseHandler);
		}
	}

	@Override
	public void onResume() {
		// Reloads score and rank from UserInformation, and relies on initContent having found
		// these text views before the first resume.
		bonus_Current_TextView.setText(UserInformation.getInstance().getTotalScore());
		bonus_User_Rank_TextView.setText(UserInformation.getInstance().getCurrentUserRank());
		super.onResume();
	}

}
