/*
 * ScrollView that always allows overscroll and caps it at 60 dp, whatever limit the framework
 * passes in.
 */
package cn.com.dorrario.UMOHN.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that can be pulled a little past its top and bottom and springs back on release.
 */
public class UMOFlexibleScrollView extends ScrollView {

	private static final int MAX_OVERSCROLL_DP = 60;

	private int mMaxOverScrollY;

	public UMOFlexibleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Example: a screen density of 2 gives a 120 px limit.
		mMaxOverScrollY = (int) (MAX_OVERSCROLL_DP * getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Only maxOverScrollY is replaced; every other argument passes through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, mMaxOverScrollY, isTouchEvent);
	}
}
