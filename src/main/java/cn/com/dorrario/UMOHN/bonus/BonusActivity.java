/*
 * Hosts the points screen: a three-tab radio group that swaps fragments into one container, plus a
 * title-bar button opening the rules screen. On creation it fetches the user's point totals, saves
 * them in the UserInformation singleton and only then shows the history fragment. Fragments
 * created later, such as the exchange fragment, read these stored values. Failed requests are
 * routed through doError, which for one code clears the login and sends the user to LoginActivity.
 * Cancelling the loading dialog stops this activity's requests.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.setting.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BonusActivity extends UMOActivity {
	private FragmentManager fragmentManager;
	private Fragment fragmentHistory = null;
	private Fragment fragmentRank = null;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.bonus_activity_layout);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mTextView.setText(getString(R.string.bonus_title));
		mDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(BonusActivity.this, BonusRuleActivity.class);
				BonusActivity.this.startActivityForResult(intent, 2051);
			}
		});
		mDownButton.setBackgroundResource(R.drawable.logout_down);
		ViewGroup.LayoutParams layoutParams = mDownButton.getLayoutParams();
		// LayoutParams width is in pixels, so this button is 130 px wide whatever the screen
		// density.
		layoutParams.width = 130;
		mDownButton.setLayoutParams(layoutParams);
		mDownButton.setText(R.string.bonus_rule_button_title);

		fragmentManager = getFragmentManager();
		radioGroup = (RadioGroup) findViewById(R.id.bonus_tab);
		// The first tab is checked before the listener is attached, so this check starts no
		// fragment transaction; the first fragment arrives from the totals request instead.
		int currentTabId = radioGroup.getChildAt(0).getId();
		radioGroup.check(currentTabId);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 标签依次为积分明细、积分兑换、积分排行
				Fragment fragment;
				// The switch uses the button's position in the group, not its id, so reordering
				// the buttons in the layout changes which fragment each tab opens.
				switch (group.indexOfChild(group.findViewById(checkedId))) {
				case 0:
					// Each tab switch builds a new fragment, so no state is kept between visits to
					// a tab.
					fragmentHistory = new BonusHistoryFragment(BonusActivity.this);
					fragment = fragmentHistory;
					break;
				case 1:
					fragment = new BonusExchangeFlagment(BonusActivity.this);
					break;
				// Any index other than 0 or 1 opens the rank fragment.
				default:
					fragmentRank = new BonusRankFlagment(BonusActivity.this);
					fragment = fragmentRank;
					break;
				}
				fragmentManager.beginTransaction().replace(R.id.bonus_content, fragment).commit();
			}
		});
		// The handler must exist before the request below is sent and before the dialog cancel
		// listener is attached.
		initHttpHandler();
		showProgress();
		UMOHttpService.get("/points/v1/total", null, jsonHttpResponseHandler);
	}

	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// Results are ignored unless isExist() reports true, so nothing is touched once
				// the activity is no longer present.
				if (isExist()) {
					hideProgress();
					JSONObject resultObject = response;
					try {
						// Values are stored as strings; the exchange fragment reads totalScore and
						// currentUserRank from here when it builds its views and when it resumes.
						UserInformation.getInstance().setTotalScore(
								resultObject.getString("totalScore"));
						UserInformation.getInstance().setCurrentUserRank(
								resultObject
										.getString("currentUserRank"));
						UserInformation.getInstance().setUserExchangeScore(
								resultObject
										.getString("userExchangeScore"));
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						fragmentHistory = new BonusHistoryFragment(
								BonusActivity.this);
						transaction.replace(R.id.bonus_content,
								fragmentHistory);
						transaction.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					// errorCode and errorMsg are fields of the response handler, filled in by its
					// base onFailure call above.
					doError(errorCode, errorMsg);
					hideProgress();
				}
			}
		};
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Stops every request tied to this activity when the user dismisses the loading
				// dialog.
				UMOHttpService.stop(BonusActivity.this, true);
			}
		};
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	public void doError(String errorCode, String errorMsg) {
		// A null code shows nothing; a non-numeric code makes parseInt throw
		// NumberFormatException.
		if (errorCode != null) {
			int code = Integer.parseInt(errorCode);
			Log.e("Bonus--errorcode", errorCode + "==" + errorMsg);
			switch (code) {
			// For this code the stored login is cleared, LoginActivity is opened with isLogin set
			// to true, and this activity is finished so that Back does not return to it.
			case 20119: {
				UMOUtil.clearLoginInformation(this);
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("isLogin", true);
				startActivity(intent);
				finish();
				UMOUtil.showToast(R.string.reload_hint);
				break;
			}
			// Any other code gets a generic error toast.
			default:
				UMOUtil.showToast(R.string.other_io_exception);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the references to the history and rank fragments during destruction.
		if (fragmentHistory != null) {
			fragmentHistory = null;
		}
		if (fragmentRank != null) {
			fragmentRank = null;
		}
		super.onDestroy();
	}
}
