/*
 * Sends one trimmed feedback text. onClick checks that it is non-empty and within MAX_LENGTH, then
 * posts it as content. The handler toasts and finishes on success, and on failure toasts one fixed
 * message. Requests stop when the loading dialog is cancelled or the activity is destroyed.
 */
package cn.com.dorrario.UMOHN.setting;

import android.content.DialogInterface;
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

import org.json.JSONObject;

/**
 * @ClassName: FeedbackActivity
 * @Description: 意见反馈，最多200字
 */
public class FeedbackActivity extends UMOActivity {

	/**
	 * Counted in Java chars after trimming: 200 passes and 201 is rejected; each Chinese character
	 * of the basic plane counts as one.
	 */
	private static final int MAX_LENGTH = 200;
	private EditText mContentEditText;
	private Button mSubmitButton;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.setting_feedback_layout);
		mDownButton.setVisibility(View.GONE);
		mTextView.setText(R.string.setting_about_feedback);
		mContentEditText = (EditText) findViewById(R.id.feedback_content);
		mSubmitButton = (Button) findViewById(R.id.feedback_button);
		mSubmitButton.setOnClickListener(this);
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
					UMOUtil.showToast(FeedbackActivity.this, R.string.setting_feedback_submit_success);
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
				UMOHttpService.stop(FeedbackActivity.this, true);
			}
		};
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mSubmitButton) {
			// Trimming first means a text of only spaces is rejected as empty.
			String content = mContentEditText.getText().toString().trim();
			if (content.length() == 0) {
				UMOUtil.showToast(this, R.string.feedback_no_content);
			} else if (content.length() > MAX_LENGTH) {
				UMOUtil.showToast(this, R.string.feedback_too_long);
			} else {
				showProgress();
				RequestParams params = new RequestParams();
				params.add("content", content);
				UMOHttpService.post(UMOURL.kFeedbackURL, params, jsonHttpResponseHandler);
			}
		}
	}

	public void doError(String errorCode, String errorMsg) {
		// Code and message are ignored; every failure shows the same text.
		UMOUtil.showToast(this, R.string.setting_feedback_submit_fail);
	}

	@Override
	protected void onDestroy() {
		// Stops requests still tied to this context before the activity goes away.
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
}
