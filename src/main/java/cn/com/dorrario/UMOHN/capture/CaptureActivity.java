/*
 * Hosts two bottom tabs, photo capture and history, in a FragmentTabHost and shows an intro image
 * through UMOUtil.showFrameIntro when the activity opens and again when the history tab is chosen.
 * As a BadgeInterface, the first showBadeView call creates a badge on the tab host and later calls
 * raise a static counter shown in it. Selecting the history tab hides the badge and resets the
 * counter. The HTTP service is stopped when the activity is destroyed.
 */
package cn.com.dorrario.UMOHN.capture;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.quiz.BadgeView;

public class CaptureActivity extends UMOActivity implements BadgeInterface {
	private static final String TAG = "cn.com.dorrario.UMOHN.capture";
	private FragmentTabHost bottomTabHost = null;
	private LayoutInflater layoutInflater = null;
	private BadgeView badgeView = null;
	/**
	 * Static, so the counter is shared by all instances of this activity and outlives any one of
	 * them.
	 */
	static int count = 0;
	private static final String SHAREDPREFERENCES_NAME = "photo_intro";
	private static final String SHAREDPREFERENCES_NAME1 = "history_intro";
	/**
	 * Three parallel arrays read with the same index: index 0 is the photo tab, index 1 the
	 * history tab. The loop runs over fragmentArray.length, so the other two must be at least that
	 * long.
	 */
	private Class<?> fragmentArray [] = {CapturePhoto.class, CaptureHistoryAll.class};
	private int bottomImageArray [] = {R.drawable.capture_tab_takephoto, R.drawable.capture_tab_history};
	private int bottomText [] = {R.string.capture_photo, R.string.capture_history};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.baseSetContentView(R.layout.capture_activity_layout);
		UMOUtil.showFrameIntro(SHAREDPREFERENCES_NAME, CaptureActivity.this, R.drawable.capture_photo_intro, mFrameLayout);
		initView();
	}
	
	/**
	 * 
	 * @Description 初始化控件 
	 * @params void 
	 * @return void
	 */
	
	private void initView() {
		this.mTitleLayout.setVisibility(View.GONE);
	    layoutInflater = LayoutInflater.from(this);
	    bottomTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
	    bottomTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);  
	    // This local count shadows the static badge counter inside initView.
	    int count = fragmentArray.length;
	    for (int i = 0; i < count; i++) {
		    // The tab tag is the localized capture_history or capture_photo text, and onTabChanged
		    // compares the tag with a literal, so the history behaviour runs only when that
		    // resource resolves to exactly that literal.
		    TabHost.TabSpec tabSpec = bottomTabHost.newTabSpec(getString(bottomText[i])).setIndicator(getTabItemView(i));
		    bottomTabHost.addTab(tabSpec, fragmentArray[i], null);
		    bottomTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.capture_tab_select_bg);
	    }
	    bottomTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					
				@Override
				public void onTabChanged(String tabId) {
					Log.d(TAG, "s is what? " + tabId);
					if(tabId.equals("记录查询")) {
						UMOUtil.showFrameIntro(SHAREDPREFERENCES_NAME1, CaptureActivity.this, R.drawable.capture_history_intro, mFrameLayout);
						CaptureActivity.this.dismissBadge();
					}
				}
			});
	}
	
	/**
	 * 
	 * @description acquire the tab view 
	 * @params int i
	 * @return View
	 */
	private View getTabItemView(int i) {
		View view = layoutInflater.inflate(R.layout.capture_tab_item, null);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		
		imageView.setImageResource(bottomImageArray[i]);
		textView.setText(getString(bottomText[i]));
		
		return view;
	}
	
	@Override
	protected void showProgress() {
		super.showProgress();
	}
	@Override
	protected void hideProgress() {
		super.hideProgress();
	}
	

	@Override
	public void showBadeView() {
   	 
		// Does nothing if called before initView has created the tab host.
		if(bottomTabHost != null)
		{
			if(badgeView == null)
			{
				badgeView = new BadgeView(this, bottomTabHost);
				// Counting starts at 1 on the first call and rises by one on each later call, so
				// three calls show "1", "2" and "3".
				count = 1;
			}
			else
			{
				count++;
			}
			
			
			badgeView.setText(count + "");
			badgeView.show();
		}
	}


	@Override
	public void dismissBadge() {
		// badgeView is kept after hiding, so the next showBadeView takes the increment branch: the
		// counter goes from 0 to 1.
		if(badgeView != null)
		{
			badgeView.hide();
			count = 0;
		}
	}
	
	@Override
	protected void onDestroy() {
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
}
