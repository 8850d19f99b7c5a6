/*
 * Adds a tap-to-reset icon to an EditText. The icon sits in the right compound-drawable slot, and
 * updateClearIcon recomputes it after every focus or text change. The reset target is mHead, set
 * by setDefaultHeadString. onTouchEvent treats a finger lifted over the icon's strip at the right
 * edge as a reset and restores mHead with the cursor at its end.
 */
package cn.com.dorrario.UMOHN.common.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.com.dorrario.UMOHN.R;

/**
 * An input with a clear icon at its right end, shown while focused and holding more than the
 * default head text. A tap on the icon puts the head text back.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	/**
	 * Stays empty until setDefaultHeadString runs, so before then the icon shows for any non-empty
	 * text while focused.
	 */
	private String mHead = "";

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.search_clear_normal);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	public void setDefaultHeadString(String head) {
		mHead = head;
		setText(head);
		setSelection(head.length());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit area is the icon's width measured inward from the right padding edge. Height
			// is not checked, so any y inside that strip counts.
			if (event.getX() <= right && event.getX() >= right - mClearDrawable.getBounds().width()) {
				setText(mHead);
				setSelection(mHead.length());
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		updateClearIcon();
	}

	private void updateClearIcon() {
		// Also called from the super constructor, before the icon is loaded.
		if (mClearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		// Left and top drawables are passed back unchanged, so only the right slot toggles.
		boolean show = hasFocus() && !getText().toString().equals(mHead);
		setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
	}
}
