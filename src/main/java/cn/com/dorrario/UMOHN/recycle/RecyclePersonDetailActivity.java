/*
 * Shows one person's details and a paged list of their evaluations, with a button that opens
 * RecycleEvaluateDialogActivity to add one. Name, number, street, phone and the three average
 * scores come straight from the launching intent. The evaluation list is fetched ten at a time
 * into the evaluations list, which the adapter also holds. initFlag records whether the pending
 * request is a first-page load (0) or a next-page load (1), and the one shared response handler
 * reads it to choose between replacing and appending. A result code of 1 from the evaluation
 * screen, a pull-down refresh, and a load-more on an empty list all restart at the first page.
 */
package cn.com.dorrario.UMOHN.recycle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListView;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclePersonDetailActivity extends UMOActivity implements View.OnClickListener, HistoryListView.HistoryListListener{

	private TextView tvPersonName;
	private TextView tvPersonNum;
	private TextView tvPersonStreet;
	private TextView tvPersonPhone;
	private TextView tvEvaluationNum;
	private Button btCommitBtn;
	private RatingBar rbPrice;
	private RatingBar rbService;
	private RatingBar rbResponse;
	
	private HistoryListView lvUserEvaluate;
	private RecyclePersonDetailAdapter personDetailAdapter;
	private List<Evaluation> evaluations = new ArrayList<Evaluation>();
	private int recycleUserId;
	private UMOJsonHttpResponseHandler evaluationHttpResponseHandler;
	/**
	 * 0 marks a first-page request and 1 a next-page request; it is set just before each request
	 * and read by the handler when the reply arrives.
	 */
	private int initFlag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetContentView(R.layout.recycle_person_details);
		
		initHttpHandler();
		
		// 0 when the extra is missing; the same value is used for the list queries and passed on
		// to the evaluation screen.
		recycleUserId = getIntent().getIntExtra("recycleUserId", 0);
		
		initView();
		
		initData();
	}
	
	private void initHttpHandler(){
		evaluationHttpResponseHandler = new UMOJsonHttpResponseHandler(this){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if(isExist()){
					// A first-page reply replaces the rows, and the old rows stay visible until
					// that reply arrives. With initFlag 1 the new rows go after the existing ones
					// instead.
					if(initFlag == 0 && evaluations != null && evaluations.size() > 0){
						evaluations.clear();
					}
					Log.i("evaluation", response.toString());
					try {
						tvEvaluationNum.setText(response.getInt("sumCount") + "次评价");
						JSONArray list = response.getJSONArray("list");
						int len = list.length();
						// An empty page turns pull-up loading off, and only a load-more reply also
						// tells the user there is nothing more. Any non-empty page turns it back
						// on, even one shorter than ten.
						if(len == 0){
							lvUserEvaluate.enablePullUp(false);
							if(initFlag == 1){
								Toast.makeText(RecyclePersonDetailActivity.this, "没有更多评价", Toast.LENGTH_SHORT).show();
							}
						}else{
							lvUserEvaluate.enablePullUp(true);
						}
						JSONObject object;
						for (int i = 0; i < len; i++) {
							object = list.getJSONObject(i);
							Evaluation evaluation = new Evaluation(object);
							evaluations.add(evaluation);
						}
						// The adapter renders this same list object, so this redraw shows the
						// cleared or extended contents.
						personDetailAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// Runs whether parsing succeeded or threw, so the list's loading and
						// refresh indicators stop in both cases.
						lvUserEvaluate.stopLoading();
						lvUserEvaluate.stopRefresh();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, throwable, errorResponse);
				if(isExist()){
					// A failed request leaves the rows as they were and only stops the indicators.
					lvUserEvaluate.stopLoading();
					lvUserEvaluate.stopRefresh();
				}
			}
			
		};
	}
	
	private void initView(){
		mTextView.setText("人员详情");
		mMenuButton.setVisibility(View.VISIBLE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDownButton.setVisibility(View.GONE);
		
		tvPersonName = (TextView) findViewById(R.id.tvPersonName);
		tvPersonNum = (TextView) findViewById(R.id.tvPersonNum);
		tvPersonStreet = (TextView) findViewById(R.id.tvPersonStreet);
		tvPersonPhone = (TextView) findViewById(R.id.tvPersonPhone);
		tvEvaluationNum = (TextView) findViewById(R.id.tvEvaluationNum);
		btCommitBtn = (Button) findViewById(R.id.btCommitBtn);
		rbPrice= (RatingBar) findViewById(R.id.rbPrice);
		rbResponse= (RatingBar) findViewById(R.id.rbResponse);
		rbService = (RatingBar) findViewById(R.id.rbService);
		lvUserEvaluate = (HistoryListView) findViewById(R.id.lvUserEvaluate);
		
		lvUserEvaluate.enablePullUp(true);
		
		// The adapter gets the same list instance, so later clear and add calls here are what it
		// displays.
		personDetailAdapter = new RecyclePersonDetailAdapter(this, evaluations);
		lvUserEvaluate.setAdapter(personDetailAdapter);
		lvUserEvaluate.setHistoryListListener(this);
		
		btCommitBtn.setOnClickListener(this);
		tvPersonPhone.setOnClickListener(this);
		
		tvPersonName.setText(getIntent().getStringExtra("name"));
		tvPersonNum.setText(getIntent().getStringExtra("number"));
		tvPersonStreet.setText(getIntent().getStringExtra("street"));
		tvPersonPhone.setText(getIntent().getStringExtra("tel"));
		
		// The averages arrive as double extras and are narrowed to float for the bars; a missing
		// extra shows 0 stars.
		rbPrice.setRating((float) getIntent().getDoubleExtra("priceInfoScore", 0));
		rbService.setRating((float) getIntent().getDoubleExtra("serviceScore", 0));
		rbResponse.setRating((float) getIntent().getDoubleExtra("responseScore", 0));
	}
	
	private void initData(){
		RequestParams params = new RequestParams();
		// Pages hold ten evaluations; a first-page request sends no evaluationId.
		params.add("pageSize", "10");
		params.add("recycleUserId", recycleUserId + "");
		initFlag = 0;
		UMOHttpService.get("/amenity/v1/recycleEvaluationList", params, evaluationHttpResponseHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPersonPhone:
			// Dials whatever text the phone field shows after trimming; blank text does nothing.
			String phone_number = tvPersonPhone.getText().toString();
			phone_number = phone_number.trim();
			if(phone_number != null && !phone_number.equals("")){
				// ACTION_CALL places the call directly. Any exception from startActivity, such as
				// no handler or a missing permission, is printed and ignored.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + phone_number));
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btCommitBtn:
			Intent intent = new Intent(RecyclePersonDetailActivity.this,RecycleEvaluateDialogActivity.class);
			intent.putExtra("recycleUserId", recycleUserId);
			// Uses request code 0, but onActivityResult looks only at the result code.
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
		// RecycleEvaluateDialogActivity sets 1 after a successful post, so the list is reloaded
		// from the first page to include the new evaluation.
		case 1:
			initData();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		// nothing loaded yet, so fetch the first page instead
		if(evaluations.isEmpty()){
			initData();
			return;
		}
		// Same page size and user as the first-page request.
		RequestParams params = new RequestParams();
		params.add("pageSize", "10");
		params.add("recycleUserId", recycleUserId + "");
		// The last loaded evaluation's id, sent as evaluationId, is the only parameter that sets
		// this request apart from the first-page one.
		params.add("evaluationId", evaluations.get(evaluations.size() - 1).getId() + "");
		// With initFlag 1 the handler appends the rows and shows the no-more toast on an empty
		// page.
		initFlag = 1;
		UMOHttpService.get("/amenity/v1/recycleEvaluationList", params, evaluationHttpResponseHandler);
	}
}
