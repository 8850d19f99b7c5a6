/*
 * Shows a titled image album. The "name" extra sets the title and the "list" extra gives the image
 * URIs, one page each. All pages are built before the pager is set, with a "position/total" label
 * and the image loaded through the shared ImageLoader.
 */
package cn.com.dorrario.UMOHN.capture;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ui.CViewPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 案卷图片浏览：每页一张图片及其序号
 */
public class CaptureHistoryAlbum extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_layout);
		((TextView) findViewById(R.id.album_title)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list extra is required. If it is missing the value is null and the loop below
		// throws.
		ArrayList<String> images = getIntent().getStringArrayListExtra("list");
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < images.size(); i++) {
			// Every page is inflated and every image is requested at once, not when a page is
			// first shown.
			View page = getLayoutInflater().inflate(R.layout.album_detail_item, null);
			ImageLoader.getInstance().displayImage(images.get(i),
					(ImageView) page.findViewById(R.id.album_detail_item_image));
			((TextView) page.findViewById(R.id.album_detail_page_number)).setText((i + 1) + "/" + images.size());
			pages.add(page);
		}
		((ViewPager) findViewById(R.id.album_viewpager)).setAdapter(new CViewPagerAdapter(this, pages));
	}
}
