/*
 * Each screen edits one profile field, chosen by the type extra. onCreate picks the short or long
 * text field and pre-fills it from UserInformation, onClick validates and posts it, and the shared
 * handler reports the result. mType indexes the four resource arrays, so their order must stay
 * name, telephone, address. Requests stop when the loading dialog is cancelled and when the
 * activity is destroyed.
 */
package cn.com.dorrario.UMOHN.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
 * @ClassName: ChangeInfoActivity
 * @Description: 修改真实姓名(type 0)、手机号(type 1)或地址(type 2)；成功时以结果码0带success返回个人中心
 */
public class ChangeInfoActivity extends UMOActivity {

	private static final int[] HINTS = { R.string.setting_selfinfo_change_realname_hint,
			R.string.setting_selfinfo_change_telephone_hint, R.string.setting_selfinfo_change_address_hint };
	private static final int[] INVALIDS = { R.string.realname_invalid, R.string.telephone_invalid,
			R.string.address_invalid };
	private static final int[] SUCCESSES = { R.string.setting_selfinfo_changerealname_success,
			R.string.setting_selfinfo_changephone_success, R.string.setting_selfinfo_changeaddress_success };
	private static final int[] FAILS = { R.string.setting_selfinfo_changerealname_fail,
			R.string.setting_selfinfo_changephone_fail, R.string.setting_selfinfo_changeaddress_fail };

	private int mType;
	private EditText mEditText;
	private Button mChangeButton;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.setting_changeinfoactivity_layout);
		// A missing extra defaults to 0, the real-name form.
		mType = getIntent().getIntExtra("type", 0);
		mDownButton.setVisibility(View.GONE);
		mTextView.setText(getIntent().getStringExtra("title"));
		EditText shortText = (EditText) findViewById(R.id.change_short_text);
		EditText longText = (EditText) findViewById(R.id.change_long_text);
		UserInformation info = UserInformation.getInstance();
		if (mType == 2) {
			shortText.setVisibility(View.GONE);
			// The address gets the long field; name and telephone share the short one.
			mEditText = longText;
			mEditText.setText(info.getAddress());
		} else {
			longText.setVisibility(View.GONE);
			mEditText = shortText;
			if (mType == 1) {
				// The phone input type brings up a number keyboard, but the value is still checked
				// in onClick.
				mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
				mEditText.setText(info.getTelephone());
			} else {
				mEditText.setText(info.getRealName());
			}
		}
		mEditText.setHint(HINTS[mType]);
		mChangeButton = (Button) findViewById(R.id.change_button);
		mChangeButton.setOnClickListener(this);
		initHttpHandler();
	}

	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// The reply can arrive after the user has left; the UI steps run only while
				// isExist() reports true.
				if (isExist()) {
					hideProgress();
					UMOUtil.showToast(ChangeInfoActivity.this, SUCCESSES[mType]);
					Intent data = new Intent();
					data.putExtra("success", true);
					// 0 is also the value of Activity.RESULT_CANCELED, so the caller can tell this
					// outcome from a back press only by the success extra.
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
				// Cancelling the loading dialog stops this activity's requests through
				// UMOHttpService.
				UMOHttpService.stop(ChangeInfoActivity.this, true);
			}
		};
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mChangeButton) {
			// Trimmed first, so a value of only spaces counts as empty.
			String text = mEditText.getText().toString().trim();
			// Telephone must be 1 followed by exactly ten digits: 12345678901 passes, while
			// 1234567890 (ten digits) and 22345678901 fail. The other types only need one
			// character left after trimming.
			boolean valid = mType == 1 ? Pattern.matches("^1\\d{10}$", text) : text.length() > 0;
			if (!valid) {
				UMOUtil.showToast(this, INVALIDS[mType]);
				return;
			}
			showProgress();
			RequestParams params = new RequestParams();
			if (mType == 1) {
				params.add("phoneNum", text);
				UMOHttpService.post(UMOURL.kChangeTelephoneURL, params, jsonHttpResponseHandler);
			} else {
				// Name and address share one endpoint and differ only in the parameter key.
				params.add(mType == 0 ? "realName" : "address", text);
				UMOHttpService.post(UMOURL.kBindInformationURL, params, jsonHttpResponseHandler);
			}
		}
	}

	public void doError(String errorCode, String errorMsg) {
		// Only code 20114 gets its own message, telephone_exist; every other code, or none, shows
		// the type's fail message.
		UMOUtil.showToast(this, "20114".equals(errorCode) ? R.string.telephone_exist : FAILS[mType]);
	}

	@Override
	protected void onDestroy() {
		// Stops requests still tied to this context before the activity goes away.
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
}
