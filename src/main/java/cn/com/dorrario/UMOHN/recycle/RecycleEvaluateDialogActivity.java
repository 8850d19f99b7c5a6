/*
 * Collects three star ratings, optional text and an anonymity choice, and posts them as one
 * evaluation for the recycleUserId in the launching intent. onCreate builds the response handler
 * before wiring the publish button, so it exists before any click reaches publish. publish checks
 * the ratings in a fixed order and sends nothing until all three are at least 1. On success the
 * activity returns result code 1 and closes; on failure doError turns the server's error code into
 * a toast.
 */
package cn.com.dorrario.UMOHN.recycle;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RecycleEvaluateDialogActivity extends Activity{

	private EditText etEvalationContent;
	private CheckBox cbEvaluate;
	private RatingBar rbPricesStatus;
	private RatingBar rbServiceAttitude;
	private RatingBar rbResponseSpeed;
	private Button tvPublishBtn;
	/**
	 * Shared by every publish attempt; its callbacks act only while isExist() returns true.
	 */
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recycle_evaluate_dia);
		
		initHttpHandler();
		initView();
	}
	
	private void initHttpHandler(){
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				if(isExist()){
	    			Log.i("publish", response.toString());
	    			setToast("发表成功");
	    			// Result code 1 is what the calling screen's onActivityResult checks before
	    			// reloading its evaluation list.
	    			setResult(1);
	    			finish();
	    		}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, throwable, errorResponse);
				if(isExist()){
	    			Log.i("publish", String.valueOf(errorResponse));
	    			// errorCode and errorMsg here are fields inherited by the anonymous handler,
	    			// not locals of this method.
	    			RecycleEvaluateDialogActivity.this.doError(errorCode, errorMsg);
	    		}
			}
			
		};
	}
	
	private void initView(){
		etEvalationContent = (EditText) findViewById(R.id.etEvalationContent);
		cbEvaluate = (CheckBox) findViewById(R.id.cbEvaluate);
		rbPricesStatus = (RatingBar) findViewById(R.id.rbPricesStatus);
		rbServiceAttitude = (RatingBar) findViewById(R.id.rbServiceAttitude);
		rbResponseSpeed = (RatingBar) findViewById(R.id.rbResponseSpeed);
		tvPublishBtn = (Button) findViewById(R.id.tvPublishBtn);
		
		tvPublishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}
	
	private void publish(){
			RequestParams params = new RequestParams();
			// Each rating must be at least 1. The first bar still below 1 shows its own toast and
			// nothing is sent, so a later bar is only checked once the earlier ones pass.
			if(rbPricesStatus.getRating() < 1){
				setToast("请给价格情况打分");
			}else{
				// The float rating is truncated to an int and sent as text, so 3.5 stars posts
				// "3".
				params.put("priceInfo", (int)rbPricesStatus.getRating() + "");
				if(rbServiceAttitude.getRating() < 1){
					setToast("请给服务态度打分");
				}else{
					params.put("service", (int)rbServiceAttitude.getRating() + "");
					if(rbResponseSpeed.getRating() < 1){
						setToast("请给价响应速度打分");
					}else{
						params.put("response", (int)rbResponseSpeed.getRating() + "");
						params.put("content", etEvalationContent.getText().toString());
						// A missing extra falls back to 0, which is still sent.
						params.put("recycleUserId", getIntent().getIntExtra("recycleUserId", 0) + "");
						// A checked box sends "1" and an unchecked box sends "0".
						params.put("isAnonymity", (cbEvaluate.isChecked() ? 1:0) + "");
						Log.i("params", params.toString());
						UMOHttpService.post("/amenity/v1/postEvaluation", params, jsonHttpResponseHandler);
					}
				}
			}
	}
	
	private void setToast(String msg){
		Toast.makeText(RecycleEvaluateDialogActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A null errorCode shows nothing. Otherwise Integer.parseInt needs a decimal integer string
	 * and throws NumberFormatException for anything else. Each listed code gets its own toast, and
	 * any other code gets the generic failure toast; errorMsg is not read.
	 */
	public void doError(String errorCode, String errorMsg){
		if(errorCode != null){
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 20306:
				setToast("评价人为空");
				break;
			case 20307:
				setToast("用户不存在");
				break;
			case 20308:
				setToast("价格情况评分为空");
				break;
			case 20309:
				setToast("服务态度评分为空");
				break;
			case 20310:
				setToast("响应速度评分为空");
				break;
			case 10004:
				setToast("您还未登录，不能发表评价");
				break;
			default:
				setToast("未知错误，发表失败");
				break;
			}
		}
	}
	
}
