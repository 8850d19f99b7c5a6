package cn.com.dorrario.UMOHN.news.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

/**
 * A vertical frame that adds a refresh header above and a load-more footer below its child (a list
 * or a scroll view). Pulling the child down past the header calls onHeaderRefresh, pulling it up
 * past the footer calls onFooterRefresh. Hiding the footer only hides it: the pull up still works.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private ImageView mHeaderImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderTextView;
	private int mHeaderViewHeight;

	private View mFooterView;
	private ImageView mFooterImageView;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterTextView;
	private int mFooterViewHeight;

	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private boolean mHeaderRefreshing = false;
	private boolean mFooterRefreshing = false;
	private int mPullState = PULL_NONE;
	private int mLastMotionY;
	private int mTouchSlop;

	/**
	 * Texts of the header and footer while pulled but not yet far enough.
	 */
	protected int mPullDownLabel = R.string.news_pull_down;
	protected int mPullUpLabel = R.string.news_pull_up;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer goes after the children from the layout.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
		resetHeader();
		resetFooter();
	}

	private int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		resetHeader();
		if (!isFooterRefreshing()) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		resetFooter();
		if (!mHeaderRefreshing) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
	}

	public View getFootView() {
		return mFooterView;
	}

	public int getFootVisibility() {
		return mFooterView.getVisibility();
	}

	/**
	 * Hides the footer and ends its loading state; pulling up still calls onFooterRefresh.
	 */
	public void hideFootView() {
		mFooterView.setVisibility(View.GONE);
		mFooterRefreshing = false;
		resetFooter();
	}

	public void showFootView() {
		mFooterView.setVisibility(View.VISIBLE);
	}

	/**
	 * A footer hidden while it was loading no longer holds back other pulls.
	 */
	private boolean isFooterRefreshing() {
		return mFooterRefreshing && mFooterView.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_NONE && (deltaY == 0 || !isRefreshViewScroll(deltaY))) {
				break;
			}
			mLastMotionY = y;
			int topMargin = getHeaderTopMargin() + (int) (deltaY * 0.3f);
			if (mPullState == PULL_DOWN) {
				topMargin = Math.max(topMargin, -mHeaderViewHeight);
				setHeaderTopMargin(topMargin);
				mHeaderImageView.setRotation(topMargin >= 0 ? 180 : 0);
				mHeaderTextView.setText(topMargin >= 0 ? R.string.pull_to_refresh_release_label
						: mPullDownLabel);
			} else {
				topMargin = Math.min(topMargin, -mHeaderViewHeight);
				setHeaderTopMargin(topMargin);
				boolean ready = -topMargin >= mHeaderViewHeight + mFooterViewHeight;
				mFooterImageView.setRotation(ready ? 0 : 180);
				mFooterTextView.setText(ready ? R.string.pull_to_refresh_footer_release_label
						: mPullUpLabel);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int margin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN && margin >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP
					&& -margin >= mHeaderViewHeight + mFooterViewHeight) {
				footerRefreshing();
			} else if (mPullState != PULL_NONE) {
				resetHeader();
				resetFooter();
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	/**
	 * Whether a move of deltaY starts a pull: down with the child at its top, up with the child at
	 * its end. Sets mPullState.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderRefreshing || isFooterRefreshing()) {
			return false;
		}
		boolean atTop = true;
		boolean atEnd = true;
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			if (first != null) {
				atTop = mAdapterView.getFirstVisiblePosition() == 0
						&& first.getTop() >= mAdapterView.getPaddingTop();
				atEnd = mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
			}
		} else if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			atTop = mScrollView.getScrollY() == 0;
			atEnd = child == null
					|| child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		if (deltaY > 0 && atTop) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && atEnd) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private void headerRefreshing() {
		mHeaderRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/**
	 * A hidden footer cannot show the loading, so it is not held open then.
	 */
	private void footerRefreshing() {
		mFooterRefreshing = mFooterView.getVisibility() == View.VISIBLE;
		if (mFooterRefreshing) {
			setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		} else {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void resetHeader() {
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(mPullDownLabel);
	}

	private void resetFooter() {
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setRotation(180);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(mPullUpLabel);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}
}
