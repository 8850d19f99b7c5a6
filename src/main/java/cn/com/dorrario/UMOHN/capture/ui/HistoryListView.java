/*
 * ListView with a pull-to-refresh header and an optional pull-up-to-load footer. onTouchEvent
 * tracks vertical drags: at the top it grows the header, and at the bottom it grows the footer's
 * bottom padding. On release it either starts a refresh or a load through the listener, or
 * collapses the row. While a refresh or load runs, further pulls of that kind are ignored until
 * the owner calls stopRefresh or stopLoading.
 */
package cn.com.dorrario.UMOHN.capture.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

/**
 * 下拉刷新（显示上次刷新时间）、上拉加载更多（enablePullUp开启时）的列表
 */
public class HistoryListView extends ListView {

	/**
	 * Pull distances are divided by this, so the header follows the finger at a slower pace.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private View mHeaderView;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeTextView;
	/**
	 * The full header height. Releasing a pull that goes past it starts a refresh.
	 */
	private int mHeaderHeight;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintTextView;
	private int mFooterHeight;

	private HistoryListListener mListener;
	private boolean mPullUpEnabled = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * Visible header height and pulled footer height, in px.
	 */
	private int mHeaderVisible = 0;
	private int mFooterPulled = 0;
	/**
	 * -1 means no previous touch position is known, so the next event starts from its own
	 * position.
	 */
	private float mLastY = -1;

	public interface HistoryListListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public HistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.capture_history_head, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.h_listView_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.h_listView_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.h_listView_header_hint_textView);
		mHeaderTimeTextView = (TextView) mHeaderView.findViewById(R.id.h_listView_header_time);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Measured without bounds because no layout has run yet. setHeaderVisible(0) then hides
		// the whole header behind negative padding.
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		setHeaderVisible(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.capture_history_foot, null);
		mFooterContent = mFooterView.findViewById(R.id.h_listView_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.h_listView_footer_progressbar);
		mFooterHintTextView = (TextView) mFooterView.findViewById(R.id.h_listView_footer_hint_textView);
		mFooterView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mFooterHeight = mFooterView.getMeasuredHeight();
		// The footer row always stays in the list; only its content is hidden until pull-up is
		// enabled.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	public void setHistoryListListener(HistoryListListener l) {
		mListener = l;
	}

	public void enablePullUp(boolean enable) {
		mPullUpEnabled = enable;
		if (!enable) {
			mLoading = false;
			// Disabling clears any pending load and collapses the footer, so a later stopLoading
			// has nothing left to undo.
			setFooterPulled(0);
		}
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(false);
	}

	public void stopRefresh() {
		mRefreshing = false;
		// mRefreshing must be cleared first, because setHeaderState returns early while it is
		// true.
		setHeaderState(false);
		setHeaderVisible(0);
	}

	public void stopLoading() {
		mLoading = false;
		setFooterState(false);
	}

	public void setRefreshTime(String time) {
		mHeaderTimeTextView.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Handles a move that arrives with no DOWN seen here, so the first delta is zero rather
		// than a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a finger moving 90 px down gives deltaY 50, so the header grows by 50 px.
			float deltaY = (ev.getRawY() - mLastY) / OFFSET_RADIO;
			mLastY = ev.getRawY();
			// A header pull needs the list at its top and either a downward move or a header
			// already showing, which lets an upward move shrink the header again.
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisible > 0 || deltaY > 0)) {
				setHeaderVisible(mHeaderVisible + (int) deltaY);
				setHeaderState(mHeaderVisible > mHeaderHeight);
				// Keeps the list pinned to the header while it is being pulled.
				setSelection(0);
			} else if (mPullUpEnabled && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPulled > 0 || deltaY < 0)) {
				// deltaY is negative for an upward move, so subtracting it grows the footer.
				setFooterPulled(mFooterPulled - (int) deltaY);
				setFooterState(mFooterPulled > mFooterHeight);
			}
			break;
		// Any other action, such as UP or CANCEL, ends the drag and decides between acting and
		// collapsing.
		default:
			mLastY = -1;
			if (mHeaderVisible > 0 && !mRefreshing) {
				if (mHeaderVisible > mHeaderHeight) {
					// The header stays open at its full height while the listener refreshes;
					// stopRefresh closes it.
					mRefreshing = true;
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgressBar.setVisibility(View.VISIBLE);
					mHeaderHintTextView.setText(R.string.h_listView_header_hint_loading);
					setHeaderVisible(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderVisible(0);
				}
			}
			if (mFooterPulled > 0) {
				// Decided before the reset, because setFooterPulled(0) zeroes mFooterPulled.
				boolean load = mFooterPulled > mFooterHeight;
				setFooterPulled(0);
				if (load && mPullUpEnabled && !mLoading) {
					mLoading = true;
					mFooterHintTextView.setVisibility(View.GONE);
					mFooterProgressBar.setVisibility(View.VISIBLE);
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The header shows only its lowest height px: the rest is moved up by a negative top padding.
	 */
	private void setHeaderVisible(int height) {
		if (height < 0) {
			height = 0;
		}
		mHeaderVisible = height;
		// Example: with a header 150 px tall, a height of 40 gives top padding -110, which shows
		// the bottom 40 px.
		mHeaderView.setPadding(0, height - mHeaderHeight, 0, 0);
	}

	private void setFooterPulled(int height) {
		if (height < 0) {
			height = 0;
		}
		mFooterPulled = height;
		// Bottom padding stretches the footer row below its content, showing how far it has been
		// pulled.
		mFooterView.setPadding(0, 0, 0, height);
	}

	private void setHeaderState(boolean ready) {
		// Does nothing during a refresh, so drags cannot replace the progress bar and loading
		// text.
		if (mRefreshing) {
			return;
		}
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderProgressBar.setVisibility(View.INVISIBLE);
		mHeaderHintTextView.setText(ready ? R.string.h_listView_header_hint_ready
				: R.string.h_listView_header_hint_normal);
	}

	private void setFooterState(boolean ready) {
		// Does nothing during a load, so the progress bar stays up until stopLoading.
		if (mLoading) {
			return;
		}
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterHintTextView.setVisibility(View.VISIBLE);
		mFooterHintTextView.setText(ready ? R.string.h_listView_footer_hint_ready
				: R.string.h_listView_footer_hint_normal);
	}
}
