/*
 * Takes the old, new and confirmation passwords, checks them in onClick, and posts old and new as
 * SHA1 encodings. The encoded new password is kept in mNewPassword at click time. On success the
 * handler saves it with the current token and user name through UMOUtil.saveLoginInformation.
 * Requests stop when the loading dialog is cancelled or the activity is destroyed.
 */
package cn.com.dorrario.UMOHN.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.LoginInformation;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOURL;

import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @ClassName: ChangePasswordActivity
 * @Description: 修改密码：旧密码、新密码与确认，成功后保存新密码供自动登录
 */
public class ChangePasswordActivity extends UMOActivity {

	private EditText mOldEditText;
	private EditText mNewEditText;
	private EditText mConfirmEditText;
	private Button mChangeButton;
	/**
	 * Set just before the request is sent; read only by the success handler.
	 */
	private String mNewPassword;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.setting_changepasswordactivity_layout);
		mDownButton.setVisibility(View.GONE);
		mTextView.setText(R.string.setting_selfinfo_changepassword);
		mOldEditText = (EditText) findViewById(R.id.setting_selfinfo_oldpassword_edittext);
		mNewEditText = (EditText) findViewById(R.id.setting_selfinfo_newpassword_edittext);
		mConfirmEditText = (EditText) findViewById(R.id.setting_selfinfo_confirmpassword_edittext);
		mChangeButton = (Button) findViewById(R.id.setting_selfinfo_changepassword);
		mChangeButton.setOnClickListener(this);
		initHttpHandler();
	}

	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (isExist()) {
					hideProgress();
					LoginInformation info = LoginInformation.getInstance();
					UMOUtil.saveLoginInformation(ChangePasswordActivity.this, info.getmToken(), info.getmUserName(),
							mNewPassword);
					UMOUtil.showToast(ChangePasswordActivity.this, R.string.setting_selfinfo_changepassword_success);
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					hideProgress();
					doError(errorCode, errorMsg);
				}
			}
		};
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog stops this activity's requests through
				// UMOHttpService.
				UMOHttpService.stop(ChangePasswordActivity.this, true);
			}
		};
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mChangeButton) {
			// Neither field is trimmed, so spaces count as password characters.
			String oldPassword = mOldEditText.getText().toString();
			String newPassword = mNewEditText.getText().toString();
			// The checks run in this order and stop at the first failure, so a short new password
			// is reported before a mismatched confirmation.
			if (oldPassword.length() == 0 || newPassword.length() == 0) {
				UMOUtil.showToast(this, R.string.password_empty);
			} else if (!Pattern.matches("^.{6,20}$", newPassword)) {
				UMOUtil.showToast(this, R.string.password_invalid);
			} else if (!newPassword.equals(mConfirmEditText.getText().toString())) {
				UMOUtil.showToast(this, R.string.password_different);
			} else {
				// Encoded once and reused for the request and the saved login, so both hold the
				// same value.
				mNewPassword = UMOUtil.encode("SHA1", newPassword);
				showProgress();
				RequestParams params = new RequestParams();
				params.add("oldPasswd", UMOUtil.encode("SHA1", oldPassword));
				params.add("newPasswd", mNewPassword);
				UMOHttpService.post(UMOURL.kChangePasswordURL, params, jsonHttpResponseHandler);
			}
		}
	}

	public void doError(String errorCode, String errorMsg) {
		// 20115 maps to old_passwd_error and 20117 to new_passwd_error; any other code, or none,
		// shows the general fail message.
		if ("20115".equals(errorCode)) {
			UMOUtil.showToast(this, R.string.old_passwd_error);
		} else if ("20117".equals(errorCode)) {
			UMOUtil.showToast(this, R.string.new_passwd_error);
		} else {
			UMOUtil.showToast(this, R.string.setting_selfinfo_changepassword_fail);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops requests still tied to this context before the activity goes away.
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
}
