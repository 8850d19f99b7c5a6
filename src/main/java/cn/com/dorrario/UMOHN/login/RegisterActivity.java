package cn.com.dorrario.UMOHN.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOURL;

import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @ClassName: RegisterActivity
 * @Description: 注册：用户名离开输入框时检查是否已存在，注册成功即登录并关闭登录页面
 */
public class RegisterActivity extends UMOActivity implements View.OnFocusChangeListener {

	private EditText mUserNameEditText;
	private EditText mPasswordEditText;
	private EditText mConfirmEditText;
	private EditText mTelephoneEditText;
	private ImageView mUserNameCheckImage;
	private ImageView mPasswordCheckImage;
	private ImageView mConfirmCheckImage;
	private ImageView mTelephoneCheckImage;
	private ProgressBar mUserNameCheckBar;
	private Button mRegisterButton;
	private String mUserName;
	private String mPassword;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.login_registeractivity_layout);
		mDownButton.setVisibility(View.GONE);
		mTextView.setText(R.string.register_title);
		mUserNameEditText = (EditText) findViewById(R.id.register_username_edittext);
		mPasswordEditText = (EditText) findViewById(R.id.register_password_edittext);
		mConfirmEditText = (EditText) findViewById(R.id.register_confirmpassword_edittext);
		mTelephoneEditText = (EditText) findViewById(R.id.register_telephone_edittext);
		mUserNameCheckImage = (ImageView) findViewById(R.id.register_username_checkimage);
		mPasswordCheckImage = (ImageView) findViewById(R.id.register_password_checkimage);
		mConfirmCheckImage = (ImageView) findViewById(R.id.register_confirmpassword_checkimage);
		mTelephoneCheckImage = (ImageView) findViewById(R.id.register_telephone_checkimage);
		mUserNameCheckBar = (ProgressBar) findViewById(R.id.register_username_checkbar);
		mRegisterButton = (Button) findViewById(R.id.register_register_button);
		mUserNameEditText.setOnFocusChangeListener(this);
		mPasswordEditText.setOnFocusChangeListener(this);
		mConfirmEditText.setOnFocusChangeListener(this);
		mTelephoneEditText.setOnFocusChangeListener(this);
		mRegisterButton.setOnClickListener(this);
		initHttpHandler();
	}

	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!isExist()) {
					return;
				}
				String url = getRequestURI().toString();
				if (url.contains(UMOURL.kCheckUserExitURL)) {
					mUserNameCheckBar.setVisibility(View.GONE);
					boolean exist = response.optBoolean("exist");
					mark(mUserNameCheckImage, !exist);
					if (exist) {
						UMOUtil.showToast(RegisterActivity.this, R.string.username_exit);
					}
				} else if (url.contains(UMOURL.kRegisterURL)) {
					hideProgress();
					if ("SUCCESS".equals(response.optString("msg"))) {
						UMOUtil.saveLoginInformation(RegisterActivity.this, response.optString("token"), mUserName, mPassword);
						UMOUtil.showToast(RegisterActivity.this, R.string.register_success);
						if (LoginActivity.instance != null) {
							LoginActivity.instance.finish();
							LoginActivity.instance = null;
						}
						finish();
					} else {
						UMOUtil.showToast(RegisterActivity.this, R.string.register_fail);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (!isExist()) {
					return;
				}
				if (getRequestURI().toString().contains(UMOURL.kCheckUserExitURL)) {
					mUserNameCheckBar.setVisibility(View.GONE);
					UMOUtil.showToast(RegisterActivity.this, R.string.username_check_error);
				} else {
					hideProgress();
					doError(errorCode, errorMsg);
				}
			}
		};
		getmLoadingDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				UMOHttpService.stop(RegisterActivity.this, true);
			}
		});
	}

	/**
	 * 离开输入框时检查该项，用户名合法时再问服务器是否已被注册
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus || ((EditText) v).getText().length() == 0) {
			return;
		}
		int error = check((EditText) v);
		if (error != 0) {
			UMOUtil.showToast(this, error);
		} else if (v == mUserNameEditText) {
			mUserNameCheckImage.setVisibility(View.GONE);
			mUserNameCheckBar.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams();
			params.add("userName", mUserNameEditText.getText().toString());
			UMOHttpService.get(UMOURL.kCheckUserExitURL, params, jsonHttpResponseHandler);
		}
	}

	/**
	 * 检查一个输入框并标记对错，返回错误提示，正确时为0
	 */
	private int check(EditText edit) {
		String text = edit.getText().toString();
		int error = 0;
		ImageView image;
		if (edit == mUserNameEditText) {
			image = mUserNameCheckImage;
			error = Pattern.matches("^[a-zA-Z_0-9]{3,32}$", text) ? 0 : R.string.username_invalid;
		} else if (edit == mPasswordEditText) {
			image = mPasswordCheckImage;
			error = Pattern.matches("^.{6,20}$", text) ? 0 : R.string.password_invalid;
		} else if (edit == mConfirmEditText) {
			image = mConfirmCheckImage;
			error = text.equals(mPasswordEditText.getText().toString()) ? 0 : R.string.password_different;
		} else {
			image = mTelephoneCheckImage;
			error = Pattern.matches("^1\\d{10}$", text) ? 0 : R.string.telephone_invalid;
		}
		mark(image, error == 0);
		return error;
	}

	private void mark(ImageView image, boolean right) {
		image.setImageResource(right ? R.drawable.check_right : R.drawable.check_wrong);
		image.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mRegisterButton) {
			EditText[] edits = { mUserNameEditText, mPasswordEditText, mConfirmEditText, mTelephoneEditText };
			for (EditText edit : edits) {
				if (edit.getText().length() == 0) {
					UMOUtil.showToast(this, R.string.register_empty);
					return;
				}
			}
			for (EditText edit : edits) {
				int error = check(edit);
				if (error != 0) {
					UMOUtil.showToast(this, error);
					return;
				}
			}
			mUserName = mUserNameEditText.getText().toString();
			mPassword = UMOUtil.encode("SHA1", mPasswordEditText.getText().toString());
			showProgress();
			RequestParams params = new RequestParams();
			params.add("userName", mUserName);
			params.add("passwd", mPassword);
			params.add("phoneNum", mTelephoneEditText.getText().toString());
			UMOHttpService.post(UMOURL.kRegisterURL, params, jsonHttpResponseHandler);
		}
	}

	public void doError(String errorCode, String errorMsg) {
		int error = errorCode == null ? 0 : Integer.parseInt(errorCode);
		switch (error) {
		case 20106:
			UMOUtil.showToast(R.string.telephone_is_illegal);
			break;
		case 20107:
			UMOUtil.showToast(R.string.username_is_illegal);
			break;
		case 20108:
			UMOUtil.showToast(R.string.passwd_is_illegal);
			break;
		case 20110:
			UMOUtil.showToast(R.string.user_is_exist);
			break;
		case 20114:
			UMOUtil.showToast(R.string.telephone_exist);
			break;
		default:
			UMOUtil.showToast(R.string.register_fail);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
}
