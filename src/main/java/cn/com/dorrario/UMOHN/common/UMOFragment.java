/*
 * Base fragment that inflates its layout from getFlagmentLayout, then calls initContent so
 * subclasses can find views in mRootView. Progress calls are forwarded to the owning UMOActivity
 * through a weak reference, and they do nothing once that activity is gone.
 */
package cn.com.dorrario.UMOHN.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.lang.ref.WeakReference;

import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;

/**
 * @ClassName: UMOFragment
 * @Description: 页面内分页的基类，加载对话框交给所属页面
 */
@SuppressLint("ValidFragment")
public abstract class UMOFragment extends Fragment {

	/**
	 * Weak, so the fragment does not keep its activity alive.
	 */
	protected WeakReference<UMOActivity> mActivity;
	protected View mRootView;
	protected UMOJsonHttpResponseHandler jsonHttpResponseHandler;

	public UMOFragment(UMOActivity activity) {
		mActivity = new WeakReference<UMOActivity>(activity);
	}

	public abstract void initContent();

	public abstract int getFlagmentLayout();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(getFlagmentLayout(), container, false);
		initContent();
		return mRootView;
	}

	public void showProgress() {
		if (mActivity.get() != null) {
			mActivity.get().showProgress();
		}
	}

	public void hideProgress() {
		if (mActivity.get() != null) {
			mActivity.get().hideProgress();
		}
	}

	public Dialog getmLoadingDialog() {
		return mActivity.get().getmLoadingDialog();
	}
}
