/*
 * Changes only measuring and the pressed selector; scrolling, clicks and the rows themselves stay
 * as ListView does them.
 */
package cn.com.dorrario.UMOHN.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.com.dorrario.UMOHN.R;

/**
 * A rounded group list inside a scroll view: it is as high as all its rows, and the pressed row
 * gets the rounded corners of its place (first, middle, last or only row).
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size makes ListView measure every row. The size is shifted
		// right by two because a MeasureSpec keeps its mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getAdapter() != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			int count = getAdapter().getCount();
			if (position != INVALID_POSITION) {
				// Checked before position 0, so a one-row list gets the single shape; with three
				// rows, index 0 is first, 1 middle, 2 last. A touch on no row keeps the previous
				// selector.
				if (count == 1) {
					setSelector(R.drawable.corner_list_single_pressed);
				} else if (position == 0) {
					setSelector(R.drawable.corner_list_first_pressed);
				} else if (position == count - 1) {
					setSelector(R.drawable.corner_list_last_pressed);
				} else {
					setSelector(R.drawable.corner_list_pressed);
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
