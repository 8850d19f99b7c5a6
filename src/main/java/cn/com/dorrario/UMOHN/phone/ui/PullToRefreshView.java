/*
 * Reuses the news pull-to-refresh frame for the phone book. It swaps in phone label strings and
 * wraps each phone listener in a news listener that forwards to it.
 */
package cn.com.dorrario.UMOHN.phone.ui;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.dorrario.UMOHN.R;

/**
 * The phone book's pull-to-refresh frame: the news one with the phone texts and listeners that
 * receive this class.
 */
public class PullToRefreshView extends cn.com.dorrario.UMOHN.news.ui.PullToRefreshView {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super() returns, so these replace whatever labels the news constructor put in
		// the same fields.
		mPullDownLabel = R.string.phone_pull_down;
		mPullUpLabel = R.string.phone_pull_up;
	}

	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener l) {
		super.setOnHeaderRefreshListener(new cn.com.dorrario.UMOHN.news.ui.PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(cn.com.dorrario.UMOHN.news.ui.PullToRefreshView view) {
				// Passes this object typed as the phone view rather than the parent's argument, so
				// phone callers need no cast; l must be non-null, because the wrapper calls it
				// without a check.
				l.onHeaderRefresh(PullToRefreshView.this);
			}
		});
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener l) {
		super.setOnFooterRefreshListener(new cn.com.dorrario.UMOHN.news.ui.PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(cn.com.dorrario.UMOHN.news.ui.PullToRefreshView view) {
				// Same forwarding as the header wrapper.
				l.onFooterRefresh(PullToRefreshView.this);
			}
		});
	}
}
