/*
 * Pages through a fixed list of prebuilt views, adding each to the pager on demand and removing it
 * when dropped. The views stay in the list, so a page that returns keeps its earlier state.
 */
package cn.com.dorrario.UMOHN.capture.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 事件分类的分页，每页是一个GridView
 */
public class CategoryPageAdapter extends PagerAdapter {
	private List<View> pages;

	public CategoryPageAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		// The view itself serves as the page key, which isViewFromObject compares by identity.
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
