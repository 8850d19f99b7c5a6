/*
 * Shows the parking legend from ExampleListAdapter under a back button and stops that button from
 * being pressed twice in a row. Each resume disables the button, and a Timer task turns it back on
 * after 1000 ms. Each press disables it again before the base class handles the click.
 */
package cn.com.dorrario.UMOHN.park;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ParkExampleActivity extends UMOActivity {
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.park_exampleactivity_layout);
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		// A transparent cache color hint makes the list draw its own background while scrolling;
		// dividers are 2 pixels tall.
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(2);
		mListView.setAdapter(new ExampleListAdapter(this));

		mMenuButton.setText(R.string.back);
		mDownButton.setVisibility(View.GONE);
		mTextView.setText(R.string.park_example);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 防止连续点击
		mMenuButton.setClickable(false);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mMenuButton.setClickable(true);
			}
		}, 1000);
	}

	@Override
	public void onClick(View view) {
		if (view == mMenuButton) {
			// 防止连续点击
			view.setClickable(false);
		}
		super.onClick(view);
	}

}
