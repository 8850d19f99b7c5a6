/*
 * Pages through a ready-made list of views. Each page object is the view itself, added to the
 * pager when needed and removed when the pager drops it.
 */
package cn.com.dorrario.UMOHN.capture.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以View为页面的ViewPager适配器（照片浏览）
 */
public class CViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public CViewPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity test works because instantiateItem returns the very view it adds.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the list, so if the page comes back the same object is added again.
		container.removeView((View) object);
	}
}
