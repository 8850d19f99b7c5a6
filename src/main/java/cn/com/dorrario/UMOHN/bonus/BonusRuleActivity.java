/*
 * Shows the points rules and the user's current point total on one screen. When the cached total
 * in UserInformation is non-empty, it is shown at once and only the rules are fetched. Otherwise
 * the total is fetched first, and its success branch then requests the rules. One handler serves
 * both requests and picks its branch by the request URI.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.setting.UserInformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusRuleActivity extends UMOActivity {
	
	private TextView ruleText;
	private TextView bonus_Current_TextView;
	private String rules="";
	
	
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.bonus_rule_layout);
		init();
		initHttpHandler();
		showProgress();
		
		
		if(!"".equals(UserInformation.getInstance().getTotalScore())){
			bonus_Current_TextView.setText(UserInformation.getInstance().getTotalScore());
			UMOHttpService.get(
					"/points/v1/rules",
					null, jsonHttpResponseHandler);
		}else{
			UMOHttpService.get(
					"/points/v1/total",
					null, jsonHttpResponseHandler);
		}
	}
	
	
	
	
	private void initHttpHandler() {
		
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				if (isExist()) {
					String url = getRequestURI().toString();
					 if (url.contains("/points/v1/rules")) {
						JSONObject rulesObject = response;
						// Reset so that a second rules response does not append to the first.
						rules="";
						try {
							JSONArray list =  rulesObject.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								String rule = list.getString(i);
								// Each rule ends with a newline, so rules ["a","b"] become
								// "a\nb\n"; if parsing fails midway, the lines gathered so far are
								// still shown.
								rules+=rule+"\n";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ruleText.setText(rules);
					}else if(url.contains("/points/v1/total")){
						JSONObject resultObject = response;
						try{
							// A missing totalScore throws here, so the rules request below is
							// never sent.
							String totalScore = resultObject.getString("totalScore");
							bonus_Current_TextView.setText(totalScore);
							UMOHttpService.get(
									"/points/v1/rules",
									null, jsonHttpResponseHandler);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					hideProgress();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// A network failure brings no error body.
				if(isExist()){
					if(errorResponse != null){
						// The raw error body is shown as JSON text in place of the rules.
						ruleText.setText(errorResponse.toString());
					}
					hideProgress();
				}
			}
		};
	}
	
	private void init(){
		ruleText=(TextView)findViewById(R.id.bonus_ruletext);
		// Drawable alpha runs from 0 to 255, so 50 leaves the rule text background mostly
		// transparent.
		ruleText.getBackground().setAlpha(50);
		mTextView.setText(getResources().getString(R.string.bonus_title));
		mDownButton.setVisibility(View.GONE);
		bonus_Current_TextView=(TextView)findViewById(R.id.bonus_exchange_current_value_textview);
	}

}
