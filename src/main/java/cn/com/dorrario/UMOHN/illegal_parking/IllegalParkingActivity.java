/*
 * Takes a licence plate typed by the user and opens IllegalParkingListActivity with it in the
 * "license" extra. The query can start from the submit button or from the Enter key in the text
 * field. onCreate sets the layout through the base class before init runs, because init looks up
 * views in that layout.
 */
package cn.com.dorrario.UMOHN.illegal_parking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;

public class IllegalParkingActivity extends UMOActivity{

	private EditText etLicense;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetContentView(R.layout.illegal_parking_layout);
		
		// init must follow baseSetContentView, or the findViewById calls inside it would find no
		// views.
		init();
	}
	
	private void init(){
		mTextView.setText("违停查询(综合执法局)");
		
		mMenuButton.setVisibility(View.VISIBLE);
		// The menu button acts as a back button and simply closes this screen.
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IllegalParkingActivity.this.finish();
			}
		});
		
		mDownButton.setVisibility(View.GONE);
		
		Button btnSubmit = (Button) findViewById(R.id.submit_button);
		etLicense = (EditText) findViewById(R.id.et_license);
		// Passing this compiles only because UMOActivity implements View.OnClickListener, so
		// clicks arrive at the onClick override below.
		btnSubmit.setOnClickListener(this);
		
		//软键盘查询
        etLicense.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN of Enter is handled, so one key press starts one query
				// instead of two (down and up). Returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					//先隐藏键盘
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);				
					if(imm.isActive()){
						imm.hideSoftInputFromWindow( v.getApplicationWindowToken() , 0);
					}
					
					//再开始查询
					Intent intent = new Intent(IllegalParkingActivity.this,IllegalParkingListActivity.class);
					intent.putExtra("license", etLicense.getText().toString());
					startActivity(intent);
					return true;
				}
				return false;
			}
		});		
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own views first, and then the switch handles this screen's
		// button.
		super.onClick(v);
		switch(v.getId()){
		case R.id.submit_button:
			// The plate is sent exactly as typed, even when it is empty.
			Intent intent = new Intent(this,IllegalParkingListActivity.class);
			intent.putExtra("license", etLicense.getText().toString());
			startActivity(intent);
			break;
		}
	}
}
