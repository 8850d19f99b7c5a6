package cn.com.dorrario.UMOHN.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.dorrario.UMOHN.R;

/**
 * Page indicator dots: one child view per page (from the layout); the current page's dot is
 * marked. Style 1 draws black dots, any other white ones.
 */
public class PageControlView extends LinearLayout {

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void generatePageControl(int currentIndex, int style) {
		int normal = style == 1 ? R.drawable.page_indicator_black : R.drawable.page_indicator_white;
		int focused = style == 1 ? R.drawable.page_indicator_focused_black
				: R.drawable.page_indicator_focused_white;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundResource(i == currentIndex ? focused : normal);
		}
	}
}
