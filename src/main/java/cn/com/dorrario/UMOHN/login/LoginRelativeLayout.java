package cn.com.dorrario.UMOHN.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The login page's root: reports every size change (the soft keyboard opening or closing).
 */
public class LoginRelativeLayout extends RelativeLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}

	public LoginRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
