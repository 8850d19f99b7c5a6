/*
 * Builds its segments from a label array in setValue, one fixed-width TextView each, and keeps
 * them in parallel arrays with their lazily made badges. Every other method indexes those arrays,
 * so setValue must run first and indexes must stay below the label count. A click first repaints
 * the selection through setSelectBarItem and then calls the listener.
 */
package cn.com.dorrario.UMOHN.quiz;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

/**
 * A row of day segments, four to a screen width. Only enabled segments react to taps; a tap
 * selects the segment and tells the listener. Segments can carry a dot badge.
 */
public class SegmentBar extends LinearLayout {

	private static final int SEGMENTS_PER_SCREEN = 4;

	/**
	 * Empty until setValue, so the loop methods do nothing before it, while enableItem and the
	 * badge methods throw on any index.
	 */
	private TextView[] mSegments = new TextView[0];
	private BadgeView[] mBadges = new BadgeView[0];
	private int mSegmentWidth;
	private int mSelectedColor;
	private OnSegmentBarChangedListener mListener;

	public interface OnSegmentBarChangedListener {
		public void onBarItemChanged(int segmentItemIndex);
	}

	public SegmentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Worked out once from the screen width: 1080 px gives 270 px per segment, so five or more
		// labels need more than one screen width.
		mSegmentWidth = getResources().getDisplayMetrics().widthPixels / SEGMENTS_PER_SCREEN;
		mSelectedColor = getResources().getColor(R.color.colorBlueChooseBg);
	}

	public void setValue(Context context, String[] labels) {
		// Drops the old segments and, with the fresh arrays, any badges made for them.
		removeAllViews();
		mSegments = new TextView[labels.length];
		mBadges = new BadgeView[labels.length];
		for (int i = 0; i < labels.length; i++) {
			final int index = i;
			TextView segment = new TextView(context);
			segment.setText(labels[i]);
			segment.setGravity(Gravity.CENTER);
			segment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectBarItem(index);
					if (mListener != null) {
						mListener.onBarItemChanged(index);
					}
				}
			});
			addView(segment, new LayoutParams(mSegmentWidth, LayoutParams.MATCH_PARENT));
			mSegments[i] = segment;
		}
	}

	public void DisableAllItems() {
		for (int i = 0; i < mSegments.length; i++) {
			mSegments[i].setEnabled(false);
			mSegments[i].setAlpha(0.4f);
		}
	}

	public void enableItem(int index) {
		mSegments[index].setEnabled(true);
		mSegments[index].setAlpha(1f);
	}

	/**
	 * Applies only to the segments that exist now; a later setValue makes new segments with
	 * default size and color, so call this again after it.
	 */
	public void setTextSize(float size) {
		for (int i = 0; i < mSegments.length; i++) {
			mSegments[i].setTextSize(size);
		}
	}

	public void setTextColor(int color) {
		for (int i = 0; i < mSegments.length; i++) {
			mSegments[i].setTextColor(color);
		}
	}

	public void setBadges(Context context, int index) {
		// One badge per segment, made on first use and reused; dismissBadge only hides it, so the
		// next call shows the same view again.
		if (mBadges[index] == null) {
			mBadges[index] = new BadgeView(context, mSegments[index]);
		}
		mBadges[index].show();
	}

	public void dismissBadge(Context context, int index) {
		if (mBadges[index] != null) {
			mBadges[index].hide();
		}
	}

	public void setDefaultBarItem(int index) {
		setSelectBarItem(index);
	}

	/**
	 * Marks the segment as selected without telling the listener.
	 */
	public void setSelectBarItem(int index) {
		for (int i = 0; i < mSegments.length; i++) {
			// Example: index 2 of four colors segment 2 and clears 0, 1 and 3; an index out of
			// range, such as -1, leaves every segment transparent.
			mSegments[i].setBackgroundColor(i == index ? mSelectedColor : Color.TRANSPARENT);
		}
	}

	public void setOnSegmentBarChangedListener(OnSegmentBarChangedListener l) {
		mListener = l;
	}

	public int getSegmentWidth() {
		return mSegmentWidth;
	}
}
