/*
 * Shows the first-launch guide as swipeable pages, one image per page, built from GUIDE_IMAGES by
 * an inline PagerAdapter. Tapping the control button writes isFirstIn=false to "umo_preferences",
 * opens NewMenuActivity with a slide animation, and finishes this activity.
 */
package cn.com.dorrario.UMOHN;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import cn.com.dorrario.UMOHN.newmenu.NewMenuActivity;

/**
 * @ClassName: UMOGuideActivity
 * @Description: 第一次启动时的引导页
 */
public class UMOGuideActivity extends Activity {

	/**
	 * Sets the page count and order. Adding a drawable here adds a page and needs no other change.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide_one, R.drawable.guide_two };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umo_guide_activity_layout);
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GUIDE_IMAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key returned by instantiateItem is the page view itself, so the two are
				// compared by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = (ImageView) LayoutInflater.from(UMOGuideActivity.this).inflate(
						R.layout.umo_guideitem_layout, container, false);
				image.setImageResource(GUIDE_IMAGES[position]);
				// The adapter must attach the page to the container itself. destroyItem detaches
				// the same object.
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.guide_control).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
	}

	/**
	 * 记下引导已看过，进入主菜单
	 */
	private void goHome() {
		SharedPreferences.Editor editor = getSharedPreferences("umo_preferences", MODE_PRIVATE).edit();
		// commit finishes writing before the menu starts, so the flag is already saved when the
		// next screen reads preferences.
		editor.putBoolean("isFirstIn", false);
		editor.commit();
		startActivity(new Intent(this, NewMenuActivity.class));
		// Must come right after startActivity to replace the default transition.
		overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
		// Removes the guide from the back stack, so Back from the menu does not return here.
		finish();
	}
}
