/*
 * Runs the login screen: it checks the typed credentials, sends the user name and a SHA1 hash of
 * the password to the login endpoint, and on a "SUCCESS" reply saves the token and credentials. It
 * then fetches the reward-point rules, fills PointsInformation from them, and finishes. One shared
 * JSON handler serves both requests and tells them apart by request URL. Responses are acted on
 * only while the loading dialog is showing, and cancelling that dialog stops pending requests.
 * Stored credentials trigger an automatic login in onCreate, and keyboard-driven layout resizes
 * hide or show the register and forgot-password links through MyHandler.
 */
package cn.com.dorrario.UMOHN.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.LoginInformation;
import cn.com.dorrario.UMOHN.common.PointsInformation;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOResponse;
import cn.com.dorrario.UMOHN.newmenu.NewMenuActivity;
import cn.com.dorrario.UMOHN.util.MyLog;

import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends UMOActivity {
	/**
	 * Set only when the register link is clicked, pointing at the activity that opened the
	 * register screen.
	 */
	public static LoginActivity instance = null;
	private LoginRelativeLayout mLoginLayout;
	private Button mLoginButton;
	private TextView mRegisterTextView;
	private TextView mForgetTextView;
	private EditText mUserNameEditText;
	private EditText mPasswordEditText;
	private Button mUserNameClearButton;
	private Button mPasswordClearButton;
	private String mUserName;
	private String mPassword;
	private String token;
	private String msg;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private LinearLayout mLayout;
	/**
	 * Sent as arg1 of resize messages and read back in MyHandler.
	 */
	private static final int BIGGER = 0;
	private static final int SMALLER = 1;
	private MyHandler handler = new MyHandler(this);
	/**
	 * Counts resize callbacks; the second callback is dropped without sending a message.
	 */
	private int count = 0;
	/**
	 * Reset to true on every resume, so the first focus on the password field after resuming
	 * clears its text.
	 */
	private boolean firstInput;
	private int day = 1;
	/**
	 * Decides in onClick whether the typed password must be hashed again or the stored hash can be
	 * reused.
	 */
	private boolean passwordChange = false;
	private boolean isLogout = false;// 登出状态
	private boolean isLogin = false; // 登录状态
	private DialogInterface.OnCancelListener cancelListener;
	private PushAgent mPushAgent = PushAgent.getInstance(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.login_activity_layout);
		Intent intent = this.getIntent();
		isLogout = intent.getBooleanExtra("isLogout", false);
		isLogin = intent.getBooleanExtra("isLogin", false);

		mLayout = (LinearLayout) findViewById(R.id.umo_activity);
		mLayout.setBackgroundColor(Color.WHITE);

		initHttpHandler();
		initView();
	}

	/**
	 * Builds the one response handler used for both the login and the points requests, and ties
	 * dialog cancellation to stopping those requests.
	 */
	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);

				// The request URL is the only thing that tells the two responses apart, so both
				// branches match on path fragments.
				String url = getRequestURI().toString();

				// A response that arrives after the activity is gone or the dialog was dismissed
				// is ignored.
				if (isExist() && getmLoadingDialog().isShowing()) {
					if (url.contains("/points/v1/rulepoints")) {
						try {
							int pointCount = response.getInt("count");
							JSONArray list = response.getJSONArray("list");
							MyLog.i("url:" + url + ";response:"
									+ response.toString());

							// Reads "count" entries from "list", giving each a rewardPointTypeId
							// and a points value.
							for (int i = 0; i < pointCount; i++) {
								JSONObject jsonObject = list.getJSONObject(i);
								int id = jsonObject.getInt("rewardPointTypeId");
								// Ids 1 to 4 each go to their own PointsInformation setter, and
								// any other id is skipped.
								switch (id) {
								case 1:

									PointsInformation.getInstance()
											.setCapturePoints(
													jsonObject.getInt("points"));
									break;
								case 2:

									PointsInformation.getInstance()
											.setRegistrerPoints(
													jsonObject.getInt("points"));
									break;
								case 3:

									PointsInformation.getInstance()
											.setFeedbackPoints(
													jsonObject.getInt("points"));
									break;
								case 4:

									PointsInformation.getInstance()
											.setQuizPoints(
													jsonObject.getInt("points"));
									break;
								default:
									break;
								}
							}
							getPointsInfoSuccess();
						} catch (JSONException e) {
							e.printStackTrace();
						
						} 

					} else if (url.contains("/setting/v1/login")) {
						try {
							msg = response.getString("msg");
							// The token is read before msg is checked, so a reply with no "token"
							// key ends in the catch block, which hides the progress dialog without
							// a toast.
							token = response.getString("token");
							if (msg != null
									&& msg.equals("SUCCESS")) {
								// Alias registration runs in the background, alongside the points
								// request that loginSuccess starts.
								new AddAliasTask(mUserName).execute();
								loginSuccess();
							} else {
								hideProgress();
								UMOUtil.showToast(R.string.login_fail);
							}
						} catch (JSONException e) {
							hideProgress();
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					// errorCode and errorMsg are taken from the base handler's fields, presumably
					// set by the super.onFailure call above.
					doError(errorCode, errorMsg);
					hideProgress();
				}
			}
		};

		// Cancelling the loading dialog stops the requests tied to this activity, so no reply is
		// handled after a cancel.
		cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				UMOHttpService.stop(LoginActivity.this, true);
			}

		};
		getmLoadingDialog().setOnCancelListener(cancelListener);
		
	}
private void initView() {
	
	        // Wires the title bar, the input fields and their clear buttons, and the resize
	        // listener, and starts an automatic login when credentials are stored.
	        mMenuButton.setText("");
			mDownButton.setVisibility(View.GONE);
			mTextView.setText(R.string.login_title);
			if (isLogout) {
				mMenuButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this,
								NewMenuActivity.class);
						startActivity(intent);
					}
				});
			}
			mLoginLayout = (LoginRelativeLayout) findViewById(R.id.login_layout);
			mLoginButton = (Button) findViewById(R.id.login_button);
			mRegisterTextView = (TextView) findViewById(R.id.login_register);
			mForgetTextView = (TextView) findViewById(R.id.login_forgetpassword);
			mUserNameEditText = (EditText) findViewById(R.id.login_username_edittext);
			mPasswordEditText = (EditText) findViewById(R.id.login_password_edittext);

			mUserNameClearButton = (Button) findViewById(R.id.login_username_clearbutton);
			mPasswordClearButton = (Button) findViewById(R.id.login_password_clearbutton);

			mLoginButton.setOnClickListener(this);
			mRegisterTextView.setOnClickListener(this);
			mForgetTextView.setOnClickListener(this);
			mUserNameClearButton.setOnClickListener(this);
			mPasswordClearButton.setOnClickListener(this);

			mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The field is cleared only on the first focus gain after onResume.
					if (hasFocus == true && firstInput) {
						((EditText) v).setText("");
						firstInput = false;
					}
				}

			});
			SharedPreferences preferences = getSharedPreferences(
					"umo_preferences", MODE_PRIVATE);
			mUserName = preferences.getString("username", null);
			mPassword = preferences.getString("password", null);
			// Both values must be stored; mPassword then holds the stored hash, and login() sends
			// it as is.
			if (mUserName != null && mPassword != null) {
				mUserNameEditText.setText(mUserName);
				// The field shows fixed text rather than the password, so its contents never
				// reveal the stored value.
				mPasswordEditText.setText("0000000000");
				mUserNameClearButton.setVisibility(View.VISIBLE);
				mPasswordClearButton.setVisibility(View.VISIBLE);
				login();
			}
			mUserNameEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() > 0) {
						mUserNameClearButton.setVisibility(View.VISIBLE);
					} else {
						mUserNameClearButton.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});

			mPasswordEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() > 0) {
						mPasswordClearButton.setVisibility(View.VISIBLE);
					} else {
						mPasswordClearButton.setVisibility(View.GONE);
					}
					passwordChange = true;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			});

	
		// Keyboard show and hide change the layout height: a shorter height counts as SMALLER and
		// anything else as BIGGER, for example h=400 with oldh=800 gives SMALLER.
		mLoginLayout.setOnResizeListener(new LoginRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				count++;
				if (count == 2)
					return;
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				// The result goes through the handler, so the views change in handleMessage rather
				// than inside the resize callback.
				Message msg = handler.obtainMessage();
				msg.what = 1286;
				msg.arg1 = change;
				msg.sendToTarget();
			}

		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		firstInput = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the forgot-password launch; a "success" extra clears the password
		// field.
		if (requestCode == 0 && resultCode == 0) {
			if (data != null) {
				boolean success = data
						.getBooleanExtra("success", false);
				if (success) {
					mPasswordEditText.setText("");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mLoginButton) {
			mUserName = mUserNameEditText.getText().toString();
			// The hash is taken before validation, so mPassword changes even when a check below
			// then rejects the input.
			if (passwordChange || mPassword == null) {
				mPassword = UMOUtil.encode("SHA1", mPasswordEditText.getText()
						.toString());
			}
			// Empty checks run first, so an empty field gets its own message and not the pattern
			// one; for example "ab" fails the 3 to 32 character name rule while "abc_1" passes,
			// and passwords may be any 6 to 20 characters.
			if (mUserName.isEmpty()) {
				UMOUtil.showToast(this, R.string.username_empty);
			} else if (mPasswordEditText.getText().toString().isEmpty()) {
				UMOUtil.showToast(this, R.string.password_empty);
			} else if (!Pattern.matches("^[a-zA-Z_0-9]{3,32}$", mUserName)) {
				UMOUtil.showToast(this, R.string.username_invalid);
			} else if (!Pattern.matches("^.{6,20}$",
					mPasswordEditText.getText().toString())) {
				UMOUtil.showToast(this, R.string.password_invalid);
			} else {
				login();
			}
		} else if (v == mRegisterTextView) {
			Intent intent = new Intent(this, RegisterActivity.class);
			instance = this;
			startActivity(intent);
		} else if (v == mForgetTextView) {
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivityForResult(intent, 0);
		} else if (v == mUserNameClearButton) {
			mUserNameEditText.setText(R.string.empty);
		} else if (v == mPasswordClearButton) {
			mPasswordEditText.setText(R.string.empty);
		}
	}

	/**
	 * Shows the progress dialog, which the success and failure paths must hide, and posts the
	 * current mUserName and mPassword.
	 */
	private void login() {
		showProgress();
		RequestParams params = new RequestParams();
		params.add("userName", mUserName);
		params.add("passwd", mPassword);
		UMOHttpService.post("/setting/v1/login", params,
				jsonHttpResponseHandler);
	}

	/**
	 * Saves the credentials and token, then asks for the point rules; the screen closes only after
	 * that second reply.
	 */
	private void loginSuccess() {
		UMOUtil.saveLoginInformation(this, token, mUserName, mPassword);
		LoginInformation.getInstance().setmToken(token);
		UMOHttpService.get("/points/v1/rulepoints", null, jsonHttpResponseHandler);
	}
	
	/**
	 * After a login opened from logout or from an "isLogin" launch, the main menu is started
	 * before this activity finishes; otherwise the activity only finishes.
	 */
	private void getPointsInfoSuccess() {
		if (isLogout || isLogin) {
			Intent intent = new Intent(this, NewMenuActivity.class);
			startActivity(intent);
		}
		UMOUtil.showToast(this, R.string.login_success);
		hideProgress();
		finish();
	}

	/**
	 * Keeps a weak reference so that queued messages do not hold the activity, and drops any
	 * message that arrives after it has been collected.
	 */
	static class MyHandler extends Handler {
		WeakReference<LoginActivity> mActivity;

		MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final LoginActivity theActivity = mActivity.get();
		
			if (theActivity != null) {
				// Handles a UMOResponse message; its success path runs the same msg/token check as
				// the shared JSON handler.
				if (msg.what == 1280) {
					UMOResponse response = (UMOResponse) msg.obj;
					if (response.isError()) {
						theActivity.doError(response.getErrorCode(),
								response.getErrorMsg());
						theActivity.hideProgress();
					} else if (response.isFinished() && theActivity.getmLoadingDialog().isShowing()) {
						String body = response.getContent();
						try {
							JSONObject returnMsg = new JSONObject(body);
							theActivity.msg = returnMsg.getString("msg");
							theActivity.token = returnMsg.getString("token");
							if (theActivity.msg != null
									&& theActivity.msg
											.equals("SUCCESS")) {

								theActivity.loginSuccess();
							} else {
								UMOUtil.showToast(theActivity, R.string.login_fail);
							}
						} catch (JSONException e) {
							theActivity.hideProgress();
							e.printStackTrace();
						}
					} else if (!theActivity.getmLoadingDialog().isShowing()) {
						UMOUtil.showToast(theActivity, R.string.cancel);
					} else {
						theActivity.hideProgress();
						UMOUtil.showToast(theActivity, R.string.login_fail);
					}
				} else if (msg.what == 1286) {
					// layout resized: keyboard hidden (BIGGER) or shown (SMALLER)
					if (msg.arg1 == BIGGER) {

						theActivity.mForgetTextView.setVisibility(View.VISIBLE);
						theActivity.mRegisterTextView.setVisibility(View.VISIBLE);
					} else if (msg.arg1 == SMALLER) {
						theActivity.mForgetTextView.setVisibility(View.GONE);
						theActivity.mRegisterTextView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is always consumed: after logout it opens the menu without finishing, and in every
		// other case it finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLogout) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, NewMenuActivity.class);
				startActivity(intent);
			} else {
				this.finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * A null errorCode shows nothing, and any unlisted numeric code gets the generic login error
	 * toast.
	 */
	public void doError(String errorCode, String errorMsg) {
		if (errorCode != null) {
			// errorCode must be numeric text, since a non-numeric value makes parseInt throw
			// NumberFormatException.
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 20107:
				UMOUtil.showToast(R.string.username_is_illegal);
				break;
			case 20108:
				UMOUtil.showToast(R.string.passwd_is_illegal);
				break;
			case 20111:
				UMOUtil.showToast(R.string.login_failed);
				break;
			case 20112:
				UMOUtil.showToast(R.string.login_error);
				break;
			default:
				UMOUtil.showToast(R.string.unknow_login_error);
				break;
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Stops any requests tied to this activity before it is torn down.
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
	
	/**
	 * Registers the user name as a push alias of type "UMO" on a background thread.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;

		public AddAliasTask(String aliasString) {
			this.alias = aliasString;
		}


		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			try {
				// Any exception from addAlias is caught, and the task then returns false.
				result = mPushAgent.addAlias(alias, "UMO");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}


	}
	
}
