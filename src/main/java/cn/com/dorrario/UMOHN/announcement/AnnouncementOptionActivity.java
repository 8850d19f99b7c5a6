/*
 * Lets the user choose which of four announcement types to receive, using on/off switches. The
 * flags are seeded from the water, gas, park and cons extras. SwitchListener updates them as the
 * switches change, and they are returned under the same keys with result code 2052. Both the
 * title-bar back button and the hardware back key go through checkData, which refuses to close
 * while no type is turned on.
 */
package cn.com.dorrario.UMOHN.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;

public class AnnouncementOptionActivity extends UMOActivity {
	public static final String TAG = "cn.com.dorrario.UMOHN.Announcement";
	
	private ASwitchView switchView_water;
	private ASwitchView switchView_gas;
	private ASwitchView switchView_park;
	private ASwitchView switchView_cons;
	/**
	 * Each flag is 1 for on and 0 for off; -1 means it has not yet been read from the intent.
	 */
	int waterFlag = -1;
	int gasFlag = -1;
	int parkFlag = -1;
	int consFlag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.announcement_option_layout);
		switchView_water = (ASwitchView) findViewById(R.id.switch_water);
		switchView_gas = (ASwitchView) findViewById(R.id.switch_gas);
		switchView_park = (ASwitchView) findViewById(R.id.switch_park);
		switchView_cons = (ASwitchView) findViewById(R.id.switch_cons);
		SwitchListener switchListener = new SwitchListener();
		switchView_water.setOnChangedListener(switchListener);
		switchView_gas.setOnChangedListener(switchListener);
		switchView_park.setOnChangedListener(switchListener);
		switchView_cons.setOnChangedListener(switchListener);
		mMenuButton.setText(getString(R.string.back));
		mDownButton.setVisibility(View.GONE);
		mTextView.setText(R.string.ann_rss);
		initSwitches();
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkData();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs the same check as the back button, which alone decides whether the screen closes.
		// Other keys are passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkData();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void checkData() {
		// Sums the flags: 0+0+1+0 is 1 and closes the screen, while all zeros give 0 and keep it
		// open with a toast.
		if (waterFlag + gasFlag + parkFlag + consFlag < 1) {
			UMOUtil.showToast(this, "请至少选择一种类型的公告!");
		} else {
			returnOption();
		}
	}

	private void returnOption() {
		Intent intent = new Intent();
		intent.putExtra("water", waterFlag);
		intent.putExtra("gas", gasFlag);
		intent.putExtra("park", parkFlag);
		intent.putExtra("cons", consFlag);
		// Returns result code 2052 with the four flags; the list screen started this one with
		// request code 2051.
		setResult(2052, intent);
		finish();
	}

	private void initSwitches() {
		Intent intent = getIntent();
		waterFlag = intent.getIntExtra("water", -1);
		gasFlag = intent.getIntExtra("gas", -1);
		parkFlag = intent.getIntExtra("park", -1);
		consFlag = intent.getIntExtra("cons", -1);
		// Switches are set only when all four extras are present, and only the values 0 or 1
		// change a switch; otherwise the switches keep their layout state while the flags keep the
		// values read.
		if (waterFlag != -1 && gasFlag != -1 && parkFlag != -1 && consFlag != -1) {
			if (waterFlag == 0) {
				switchView_water.setChecked(false);
			} else if (waterFlag == 1) {
				switchView_water.setChecked(true);
			}
			if (gasFlag == 0) {
				switchView_gas.setChecked(false);
			} else if (gasFlag == 1) {
				switchView_gas.setChecked(true);
			}
			if (parkFlag == 0) {
				switchView_park.setChecked(false);
			} else if (parkFlag == 1) {
				switchView_park.setChecked(true);
			}
			if (consFlag == 0) {
				switchView_cons.setChecked(false);
			} else if (consFlag == 1) {
				switchView_cons.setChecked(true);
			}
		}
	}

	/**
	 * Each switch's tag, parsed as an integer, picks its flag: 1 water, 2 gas, 3 park, 4 cons; any
	 * other number changes nothing.
	 */
	public class SwitchListener implements ASwitchView.OnChangedListener {
		@Override
		public void OnChanged(ASwitchView switchView, boolean checkState) {
			// 开关的tag决定对应的公告类型
			String tag = "" + switchView.getTag();
			int tagNumber = Integer.parseInt(tag);
			switch (tagNumber) {
			case 1:
				waterFlag = checkState ? 1 : 0;
				break;
			case 2:
				gasFlag = checkState ? 1 : 0;
				break;
			case 3:
				parkFlag = checkState ? 1 : 0;
				break;
			case 4:
				consFlag = checkState ? 1 : 0;
				break;
			}
		}
	}

}
