/*
 * A splash screen that, after a delay, opens either the main menu or the guide, chosen by the
 * stored "isFirstIn" flag. It needs GPS first: init calls openGPS when checkGPS fails and
 * schedules nothing, and a later onActivityResult with request code 0 calls setJump, which posts
 * the navigation message with no delay. Alongside the navigation it may send a version check, a
 * re-login with stored credentials and a points-rule request. All of these share one response
 * handler that branches on the request URL. Results go into static fields of UMOApplication, the
 * PointsInformation singleton and the "checkTime" preference.
 */
package cn.com.dorrario.UMOHN;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.com.dorrario.UMOHN.common.LoginInformation;
import cn.com.dorrario.UMOHN.common.PointsInformation;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOResponse;
import cn.com.dorrario.UMOHN.newmenu.NewMenuActivity;
import cn.com.dorrario.UMOHN.util.JsonUtil;

import com.android.volley.RequestQueue;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UMOWelcomeActivity
 * @Description: 启动首页
 */
public class UMOWelcomeActivity extends Activity {

	/**
	 * Read from the "isFirstIn" preference in init, defaulting to true, and used to choose between
	 * the guide and the home screen; nothing in this class writes it.
	 */
	boolean isFirstIn = false;
	/**
	 * Set only when GPS is already on in init; init schedules navigation and requests only when it
	 * is true.
	 */
	boolean jump = false;

	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	/**
	 * Splash delay used by init; setJump navigates with no delay instead.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;

	/**
	 * One handler serves the version, login and points requests; initHttpHandler must create it
	 * before init passes it to any request, or the requests get null.
	 */
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private RequestQueue mRequestQueue;

	public boolean isJump() {
		return jump;
	}

	/**
	 * Schedules navigation whatever value is passed, and with delay 0. Unlike init it sends no
	 * login or points requests, only the version check.
	 */
	public void setJump(boolean jump) {
		this.jump = jump;
		if (!isFirstIn) {
			mHandler.sendEmptyMessageDelayed(GO_HOME, 0);
			SharedPreferences settings = getSharedPreferences("umo_preferences",
					MODE_PRIVATE);
			long currentTime = System.currentTimeMillis();
			long lastCheckTime = settings.getLong("checkTime", 0);
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, or one day, which fits in an int. If
			// "checkTime" was never stored (no check has succeeded yet), the default 0 makes the
			// difference large, so the version check is sent.
			if (currentTime - lastCheckTime > 24 * 60 * 60 * 1000
					&& UMOApplication.isUpdateAvaliable) {

				UMOHttpService
						.get("/setting/v1/version", null, jsonHttpResponseHandler);

			}
		} else {
			// On first run the version check is not limited to once a day; it is sent whenever
			// updates are enabled.
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, 0);

			if (UMOApplication.isUpdateAvaliable) {

				UMOHttpService
						.get("/setting/v1/version", null, jsonHttpResponseHandler);

			}
		}
		((UMOApplication) getApplicationContext()).enableMyLocation();
	}

	/**
	 * MyHandler holds the activity weakly, so a pending delayed message does not keep a finished
	 * activity in memory.
	 */
	private Handler mHandler = new MyHandler(this);

	static class MyHandler extends Handler {
		WeakReference<UMOWelcomeActivity> mActivity;

		MyHandler(UMOWelcomeActivity activity) {
			mActivity = new WeakReference<UMOWelcomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is dropped, including the call to
			// super.handleMessage.
			UMOWelcomeActivity theActivity = mActivity.get();
			if (theActivity != null) {
				switch (msg.what) {
					case GO_HOME :
						// 跳转到NewMenuActivity
						theActivity.goHome();
						break;
					case GO_GUIDE :
						// 跳转到GuideActivity
						theActivity.goGuide();
						break;
					case 1542 :
						// 版本检查结果
						UMOResponse response = (UMOResponse) msg.obj;

						SharedPreferences settings = theActivity
								.getSharedPreferences("umo_preferences", MODE_PRIVATE);

						SharedPreferences.Editor editor = settings.edit();
						// The timestamp is stored before the body is parsed, so a bad body still
						// delays the next check by a day.
						editor.putLong("checkTime", System.currentTimeMillis());
						editor.commit();
						String body = response.getContent();
						try {
							JSONObject versionObject = new JSONObject(body);
							String version = versionObject.getString("android_version");
							Log.e("welmenu", UMOUtil.compareVersion(version, UMOApplication.appVersion)
									+ "");
							// needUpdate is set only when the server version is newer, compared part by
							// part as numbers. newVersion is updated only in that case.
							if (UMOUtil.compareVersion(version, UMOApplication.appVersion) > 0) {

								UMOApplication.needUpdate = true;
								UMOApplication.newVersion = version;

							} else {
								UMOApplication.needUpdate = false;

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					default :
						break;

				}
				super.handleMessage(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.umo_welcome_activity_layout);
		// Must run before init, which hands jsonHttpResponseHandler to the requests it sends.
		initHttpHandler();
		init();
	}

	/**
	 * @Title: initHttpHandler
	 * @Description: 初始化Http请求处理
	 */
	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// The three request kinds are told apart only by a substring of the request URI.
				String url = getRequestURI().toString();
				if (url.contains("/setting/v1/version")) {
					SharedPreferences settings = UMOWelcomeActivity.this
							.getSharedPreferences("umo_preferences", MODE_PRIVATE);

					SharedPreferences.Editor editor = settings.edit();
					// Written on any successful response, even if "android_version" is missing and
					// the parse below throws.
					editor.putLong("checkTime", System.currentTimeMillis());
					editor.commit();
					try {
						String version = response.getString("android_version");
						Log.e("welmenu", UMOUtil.compareVersion(version, UMOApplication.appVersion)
								+ "");
						if (UMOUtil.compareVersion(version, UMOApplication.appVersion) > 0) {

							UMOApplication.needUpdate = true;
							UMOApplication.newVersion = version;

						} else {
							UMOApplication.needUpdate = false;

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (url.contains("/setting/v1/login")) {
					try {
						// A missing "result" key throws; the exception is caught and the stored
						// login is kept. Only the value 0 clears it.
						int result = response.getInt("result");
						if (result == 0) {
							// login failed
							UMOUtil.clearLoginInformation(UMOWelcomeActivity.this);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (url.contains("/points/v1/rulepoints")) {

					try {
						// The loop trusts "count" rather than the array length: if count is
						// larger, getJSONObject throws, the rest is skipped, and any points
						// already set stay. Type ids 1 to 4 set capture, register, feedback and
						// quiz points; other ids are ignored.
						int ruleCount = JsonUtil.getIntResult(response, "count");
						JSONArray ruleList = JsonUtil.getJsonArray(response, "list");
						for (int i = 0; i < ruleCount; i++) {
							JSONObject rule = ruleList.getJSONObject(i);
							int id = rule.getInt("rewardPointTypeId");
							switch (id) {
								case 1 :
									PointsInformation.getInstance().setCapturePoints(
											rule.getInt("points"));
									break;
								case 2 :
									PointsInformation.getInstance().setRegistrerPoints(
											rule.getInt("points"));
									break;
								case 3 :
									PointsInformation.getInstance().setFeedbackPoints(
											rule.getInt("points"));
									break;
								case 4 :
									PointsInformation.getInstance().setQuizPoints(
											rule.getInt("points"));
									break;
								default :
									break;
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			// Failures are ignored, so "checkTime" is not updated and the version check is retried
			// on the next launch; needUpdate keeps its earlier value.
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {

			}
		};

	}

	/**
	 * @Title: init
	 * @Description: 完成跳转目标页面
	 */
	private void init() {
		SharedPreferences settings = getSharedPreferences("umo_preferences",
				MODE_PRIVATE);
		// A fresh install has no stored flag, so it reads true and the guide is shown.
		isFirstIn = settings.getBoolean("isFirstIn", true);
		long currentTime = System.currentTimeMillis();
		// Never stored (no check has succeeded yet) reads as 0, so the check runs.
		long lastCheckTime = settings.getLong("checkTime", 0);

		// When GPS is off, jump stays false and nothing below runs here; navigation then depends
		// on onActivityResult.
		if (!UMOUtil.checkGPS(this)) {
			// 是否进入GPS设置页面
			UMOUtil.openGPS(this);

		} else {
			jump = true;

		}

		if (jump) {
			if (!isFirstIn) {

				// 延迟SPLASH_DELAY_MILLIS毫秒跳转到NewMenuActivity
				mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
				// Example: a check 30 hours ago gives 108,000,000 ms, which is more than
				// 86,400,000, so the check is sent; a check 10 hours ago is skipped.
				if (currentTime - lastCheckTime > 24 * 60 * 60 * 1000
						&& UMOApplication.isUpdateAvaliable) {

					UMOHttpService.get("/setting/v1/version", null,
							jsonHttpResponseHandler);

				}

				// A null or empty token skips both the re-login and the points request.
				String token = settings.getString("token", null);

				// to login
				if (token != null && !"".equals(token)) {
					String userName = settings.getString("username", null);
					String password = settings.getString("password", null);

					RequestParams params = new RequestParams();
					params.add("userName", userName);
					params.add("passwd", password);
					UMOHttpService.post("/setting/v1/login", params,
							jsonHttpResponseHandler);
					// to get points
					UMOHttpService.get("/points/v1/rulepoints", null,
							jsonHttpResponseHandler);

				}

			} else {
				// 延迟SPLASH_DELAY_MILLIS毫秒跳转到GuideActivity
				mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);

				// On first run only the points request needs a token; no re-login is sent.
				if (UMOApplication.isUpdateAvaliable) {

					UMOHttpService.get("/setting/v1/version", null,
							jsonHttpResponseHandler);

				}
				String token = settings.getString("token", null);

				if (token != null && !"".equals(token)) {
					// to get points
					UMOHttpService.get("/points/v1/rulepoints", null,
							jsonHttpResponseHandler);

				}

			}
			((UMOApplication) getApplicationContext()).enableMyLocation();
		}

	}

	/**
	 * 跳转到NewMenuActivity
	 */
	private void goHome() {
		// Both branches of needLogin build the same intent.
		Intent intent = null;
		if (UMOApplication.needLogin) {
			intent = new Intent(UMOWelcomeActivity.this, NewMenuActivity.class);

		} else {
			intent = new Intent(UMOWelcomeActivity.this, NewMenuActivity.class);

		}
		// login
		SharedPreferences settings = getSharedPreferences("umo_preferences",
				MODE_PRIVATE);
		// Credentials are copied into LoginInformation only when the token is non-null. An empty
		// token is still copied, unlike init's non-empty test.
		String token = settings.getString("token", null);
		String userName = settings.getString("username", null);
		String password = settings.getString("password", null);
		if (token != null) {
			LoginInformation.getInstance().setmToken(token);
			LoginInformation.getInstance().setmUserName(userName);
			LoginInformation.getInstance().setmPassword(password);

			UMOHttpService.addHeader();

		}
		// overridePendingTransition must follow startActivity directly to apply to this
		// transition.
		startActivity(intent);
		// 启动一个新的Activity以后，先前的Activity移除堆栈
		UMOWelcomeActivity.this.overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
		UMOWelcomeActivity.this.finish();
	}

	/**
	 * 跳转到GuideActivity
	 */
	private void goGuide() {
		Intent intent = new Intent(UMOWelcomeActivity.this, UMOGuideActivity.class);
		startActivity(intent);
		// 启动一个新的Activity以后，先前的Activity移除堆栈
		UMOWelcomeActivity.this.overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
		UMOWelcomeActivity.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back finishes the activity and ends the process, so a pending delayed GO_HOME or
		// GO_GUIDE never navigates.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so returning with request code 0 proceeds even if GPS is
		// still off.
		if (requestCode == 0) {

			setJump(true);

		}

	}

}
