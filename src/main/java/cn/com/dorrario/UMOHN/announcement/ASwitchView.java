/*
 * A custom-drawn two-state switch. The on or off drawable fills the view and a thumb sits at the
 * right edge when on, at the left when off. A tap flips the state, redraws, and reports the new
 * state. setChecked changes state silently, without calling the listener.
 */
package cn.com.dorrario.UMOHN.announcement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.com.dorrario.UMOHN.R;

/**
 * An on/off switch: a tap flips it and tells the listener.
 */
public class ASwitchView extends View {

	private Drawable mOnDrawable;
	private Drawable mOffDrawable;
	private Drawable mThumbDrawable;
	private boolean mChecked = false;
	private OnChangedListener mListener;

	public interface OnChangedListener {
		public void OnChanged(ASwitchView view, boolean checkState);
	}

	public ASwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOnDrawable = getResources().getDrawable(R.drawable.on_btn);
		mOffDrawable = getResources().getDrawable(R.drawable.off_btn);
		mThumbDrawable = getResources().getDrawable(R.drawable.switch_btn);
		// Makes a touch reach performClick without an OnClickListener being set.
		setClickable(true);
	}

	public void setOnChangedListener(OnChangedListener l) {
		mListener = l;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// Flipped before the listener runs, so it receives the new state. Starting unchecked, the
		// first tap reports true.
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(this, mChecked);
		}
		// Any ordinary OnClickListener runs after OnChangedListener.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size is the on-drawable's intrinsic size. resolveSize still honours exact or
		// at-most specs from the parent.
		setMeasuredDimension(resolveSize(mOnDrawable.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(mOnDrawable.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		Drawable background = mChecked ? mOnDrawable : mOffDrawable;
		background.setBounds(0, 0, w, h);
		background.draw(canvas);
		// The thumb is never wider than the view. With a 60 px thumb in a 100 px view, checked
		// gives left = 40 and unchecked gives 0.
		int thumbWidth = Math.min(mThumbDrawable.getIntrinsicWidth(), w);
		int left = mChecked ? w - thumbWidth : 0;
		mThumbDrawable.setBounds(left, 0, left + thumbWidth, h);
		mThumbDrawable.draw(canvas);
	}
}
