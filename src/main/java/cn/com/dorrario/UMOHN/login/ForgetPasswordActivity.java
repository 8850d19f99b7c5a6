/*
 * Shows a phone number field in the base page layout, checks the number locally, and posts it to
 * the forgot-password URL through the shared client. The JSON handler, built once in onCreate,
 * closes the progress dialog and then either returns to the caller or maps the server's error code
 * to a toast, but only while the page still exists. Cancelling the loading dialog or destroying
 * the page cancels this page's requests.
 */
package cn.com.dorrario.UMOHN.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOURL;

import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @ClassName: ForgetPasswordActivity
 * @Description: 找回密码：按注册手机号重置密码，新密码以短信发到手机；成功时以结果码0带success返回登录页面
 */
public class ForgetPasswordActivity extends UMOActivity {

	private EditText mTelephoneEditText;
	private Button mOkButton;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.login_forgetactivity_layout);
		// mDownButton and mTextView are inherited from UMOActivity; here the first is hidden and
		// the second shows the page title.
		mDownButton.setVisibility(View.GONE);
		mTextView.setText(R.string.login_findinformation);
		mTelephoneEditText = (EditText) findViewById(R.id.login_telephoneedittext);
		mOkButton = (Button) findViewById(R.id.find_ok_button);
		mOkButton.setOnClickListener(this);
		initHttpHandler();
	}

	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// Replies that arrive after the page is finishing are dropped, so no toast or
				// setResult runs on a closed page.
				if (isExist()) {
					hideProgress();
					UMOUtil.showToast(ForgetPasswordActivity.this, R.string.login_findinformation_success);
					Intent data = new Intent();
					data.putExtra("success", true);
					// Code 0 equals RESULT_CANCELED, which a back press also returns, so the
					// caller must tell success by the "success" extra and not by the code.
					setResult(0, data);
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
				// Cancelling the loading dialog aborts this page's pending requests.
				UMOHttpService.stop(ForgetPasswordActivity.this, true);
			}
		};
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mOkButton) {
			String telephone = mTelephoneEditText.getText().toString();
			// Accepts exactly eleven digits starting with 1. A number with a leading "+86", spaces
			// or twelve digits is rejected before any request is sent.
			if (!Pattern.matches("^1\\d{10}$", telephone)) {
				UMOUtil.showToast(this, R.string.telephone_invalid);
				return;
			}
			// Progress is shown only after validation, so an invalid number never leaves the
			// dialog open.
			showProgress();
			RequestParams params = new RequestParams();
			params.add("phoneNum", telephone);
			UMOHttpService.post(UMOURL.kForgetPasswordURL, params, jsonHttpResponseHandler);
		}
	}

	public void doError(String errorCode, String errorMsg) {
		// Only error code "20116" gets its own message. Every other code, including null from a
		// failure without a JSON body, gets the generic failure toast.
		if ("20116".equals(errorCode)) {
			UMOUtil.showToast(this, R.string.telephone_is_not_register);
		} else {
			UMOUtil.showToast(this, R.string.login_findinformation_fail);
		}
	}

	@Override
	protected void onDestroy() {
		// Requests are cancelled before the base teardown, so no reply is handled for a destroyed
		// page.
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
}
