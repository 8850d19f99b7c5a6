/*
 * Remembers the tallest height seen. On each later size change, it tells the listener whether the
 * current height is below that maximum, along with the new size.
 */
package cn.com.dorrario.UMOHN.capture.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 判断软键盘是否弹出的根布局：首次布局后，高度小于见过的最大高度即为弹出
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	private OnSizeChangedListenner mListener;
	private int mMaxHeight = 0;

	public interface OnSizeChangedListenner {
		public void onSizeChange(boolean shown, int w, int h);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > mMaxHeight) {
			mMaxHeight = h;
		}
		// oldh is 0 on the first layout, so the listener hears only real changes. Example: with a
		// maximum of 1920, a drop to 1100 reports true, and a return to 1920 reports false.
		if (oldh != 0 && mListener != null) {
			mListener.onSizeChange(h < mMaxHeight, w, h);
		}
	}
}
