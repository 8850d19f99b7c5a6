/*
 * Shows one exchangeable item rebuilt from Intent extras and lets the user spend points on it.
 * onCreate wires the title bar and the exchange button, then calls initHttpHandler before
 * initDetailView. The response handler and the loading dialog's cancel listener therefore exist
 * before any request can be sent. Confirming the dialog calls postExchangeGoods, and its response
 * reaches the handler. On success the handler copies the returned totals into UserInformation; on
 * failure it routes the numeric code to doError, which reuses the shared intent field to open
 * LoginActivity. onDestroy stops outstanding requests.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.setting.UserInformation;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Description:  兑换礼品详情Activity<br>
 */
public class BonusExchangeGoodsDetailActivity extends UMOActivity {
	/**
	 * Reused by doError in both login-expiry cases; each use sets its target class and extra again
	 * before starting it.
	 */
	Intent intent = new Intent();

	/** 使用选择的商品*/
	private BonusExchangeGoodsItem googs;
	//异步请求对象
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	//请求取消对对象
	private DialogInterface.OnCancelListener cancelListener;

	//详情图片
	private ImageView bonus_googs_detail_image;
	// 兑换按钮
	private Button bonus_googs_exchange_button;
	// 信息汇总
	private TextView bonus_googs_detail_info_textview;
	//图片展示配置
	private DisplayImageOptions options = null;
	//图片加载器
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.bonus_exchange_googs_detail_activity_layout);
		//设置图片配置文件
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_holder)
				.showImageForEmptyUri(R.drawable.image_holder).showImageOnFail(R.drawable.image_holder).cacheInMemory()
				.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();
		bonus_googs_exchange_button = (Button) findViewById(R.id.bonus_googs_exchange_button);
		bonus_googs_detail_info_textview = (TextView) findViewById(R.id.bonus_googs_detail_info_textview);
		bonus_googs_detail_image = (ImageView) findViewById(R.id.bonus_googs_detail_image);
		// These title bar views come from UMOActivity: the title text is set, the down button is
		// hidden and the menu button closes this activity.
		mTextView.setText(R.string.bonus_exchanged_goods_detail_title);
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				BonusExchangeGoodsDetailActivity.this.finish();
			}
		});
		//兑换
		bonus_googs_exchange_button.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// googs is filled by initDetailView during onCreate, so it is set before any
				// click. Only confirming the dialog sends the request.
				UMOUtil.showDialog(BonusExchangeGoodsDetailActivity.this, "提示",
						"您确认兑换『" + googs.getName() + "』吗?", new View.OnClickListener() {
							@Override public void onClick(View view) {
								//提交兑换请求
								postExchangeGoods(googs.getId(), googs.getPoint());
							}
						});
			}
		});
		//初始化异步http结果处理
		initHttpHandler();
		//初始化页面
		initDetailView();
	}

	/**
	 * Description:设置返回键事件,调到奖品兑换的列表页面<br>
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 *
	 * Description: 兑换物品http请求<br>
	 */
	private void postExchangeGoods(String id, String score) {
		//显示进度条
		showProgress();
		// The same stop call is used by the loading dialog's cancel listener and by onDestroy.
		UMOHttpService.stop(BonusExchangeGoodsDetailActivity.this, true);
		RequestParams params = new RequestParams();
		// The request carries only the product id, under the key "productId".
		params.add("productId", id);
		UMOHttpService.post("/points/v1/exchange", params, jsonHttpResponseHandler);
	}

	/**
	 * 初始化view
	 */
	private void initDetailView() {
		Intent intent = getIntent();
		// Extras are read by name in the constructor's argument order; an absent extra arrives as
		// null.
		googs = new BonusExchangeGoodsItem(intent.getStringExtra("id"), intent.getStringExtra("name"),
				intent.getStringExtra("point"), intent.getStringExtra("price"), intent.getStringExtra("imgSrc"),
				intent.getStringExtra("startTime"), intent.getStringExtra("endTime"), intent.getStringExtra("content"));
		// Builds one text block: a heading, the name, the points with " 分", the price with " 元",
		// the validity text, then the free-form content. For point "200", the second line reads
		// "兑换物所需积分: 200 分".
		String showDetails = "兑换物描述说明\n\n";
		showDetails = showDetails + "兑换物品名称: " + googs.getName() + "\n";
		showDetails = showDetails + "兑换物所需积分: " + googs.getPoint() + " 分\n";
		showDetails = showDetails + "兑换物实物价值: " + googs.getPrice() + " 元\n";
		showDetails = showDetails + "有效期限:\n" + googs.getActiveDate() + "\n\n";
		showDetails = showDetails + googs.getContent();
		bonus_googs_detail_info_textview.setText(showDetails);
		// The image is loaded only when imgSrc is neither the literal text "noImage" nor the
		// literal text "null"; otherwise the view is removed from the layout.
		if (!googs.getImgSrc().equals("noImage") && !googs.getImgSrc().equals("null")) {
			imageLoader.displayImage(googs.getImgSrc(), bonus_googs_detail_image, options);
		} else {
			bonus_googs_detail_image.setVisibility(View.GONE);
		}
	}

	//异步处理http请求
	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// The body runs only when isExist() returns true, after the base handler has done
				// its own processing.
				if (isExist()) {
					//隐藏进度条
					BonusExchangeGoodsDetailActivity.this.hideProgress();
					JSONObject resultObject = response;
					try {
						// A missing "msg" key throws JSONException, which is only printed by the
						// catch below, so no dialog appears; the progress is already hidden by
						// then.
						String result = resultObject.getString("msg");
						// Matched case-insensitively, so "success" also counts. Any other msg text
						// is inserted into the failure message.
						if ("SUCCESS".equalsIgnoreCase(result)) {
							UMOUtil.showDialog(BonusExchangeGoodsDetailActivity.this, "提示", "兑换成功!");
							// These values are read after the success dialog is shown; a missing
							// key skips the remaining updates through the same catch.
							UserInformation.getInstance().setTotalScore(resultObject.getString("totalScore"));
							UserInformation.getInstance().setCurrentUserRank(resultObject.getString("currentUserRank"));
							UserInformation.getInstance()
									.setUserExchangeScore(resultObject.getString("userExchangeScore"));
						} else {
							UMOUtil.showDialog(BonusExchangeGoodsDetailActivity.this, "提示", "兑换失败," + result + "!");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					//加载出错信息
					BonusExchangeGoodsDetailActivity.this.doError(errorCode, errorMsg);
					BonusExchangeGoodsDetailActivity.this.hideProgress();
				}
			}
		};
		/**请求取消事件*/
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				UMOHttpService.stop(BonusExchangeGoodsDetailActivity.this, true);
			}
		};
		// Cancelling the loading dialog stops the request for this activity.
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	/**
	 * A null code does nothing, and a non-numeric code makes parseInt throw. Codes 20119 and 21101
	 * clear the login and open LoginActivity and return. Other listed codes return after their
	 * dialog, and unlisted codes get only the generic toast.
	 */
	public void doError(String errorCode, String errorMsg) {
		if (errorCode != null) {
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 20119:
				// Login expiry: the saved login is cleared, LoginActivity opens with isLogin set
				// to true, and then the reload_hint toast is shown.
				UMOUtil.clearLoginInformation(this);
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("isLogin", true);
				startActivity(intent);
				//登录失效
				UMOUtil.showToast(R.string.reload_hint);
				return;
			case 21103:
				UMOUtil.showDialog(BonusExchangeGoodsDetailActivity.this, "提示", "积分不足,兑换失败!");
				return;
			case 21104:
				UMOUtil.showDialog(BonusExchangeGoodsDetailActivity.this, "提示", "积分参数不合法,兑换失败!");
				return;
			// Handled exactly as 20119.
			case 21101:
				UMOUtil.clearLoginInformation(this);
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("isLogin", true);
				startActivity(intent);
				//登录失效
				UMOUtil.showToast(R.string.reload_hint);
				return;
			}
			UMOUtil.showToast(R.string.unknow_bonus_error);
		}
	}

	/**
	 * Stops requests tied to this activity before the base teardown.
	 */
	@Override protected void onDestroy() {
		//取消请求
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
}
