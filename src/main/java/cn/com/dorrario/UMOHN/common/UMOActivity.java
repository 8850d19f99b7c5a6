/*
 * Base activity for the app's pages. onCreate prepares a window with no title and a cancelable
 * loading dialog, and subclasses then call baseSetContentView to place their layout inside a
 * shared frame with a title bar. showProgress and hideProgress toggle the dialog, the menu button
 * closes the page, and onDestroy dismisses the dialog.
 */
package cn.com.dorrario.UMOHN.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;

/**
 * @ClassName: UMOActivity
 * @Description: 所有页面的基类：标题栏、内容区与加载对话框
 */
public class UMOActivity extends FragmentActivity implements View.OnClickListener {

	protected Button mMenuButton;
	protected Button mDownButton;
	protected TextView mTextView;
	protected View mTitleLayout;
	protected FrameLayout mFrameLayout;
	protected UMOApplication mUMOApplication;
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, which is why it sits in onCreate rather than in
		// baseSetContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUMOApplication = (UMOApplication) getApplication();
		mLoadingDialog = new Dialog(this, R.style.MyDiaLogStyle);
		mLoadingDialog.setContentView(R.layout.umo_loading_dialog_layout);
		mLoadingDialog.setCancelable(true);
		// The back key closes the dialog, but a touch outside it does not.
		mLoadingDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置页面内容，放在标题栏下方
	 */
	public void baseSetContentView(int layoutResID) {
		setContentView(R.layout.umo_layout);
		ViewGroup content = (ViewGroup) findViewById(R.id.umo_content);
		// The page layout becomes a child of umo_content. The title views are looked up
		// afterwards, so subclasses must call this before using mTextView or the buttons.
		LayoutInflater.from(this).inflate(layoutResID, content, true);
		mTitleLayout = findViewById(R.id.umo_header);
		mFrameLayout = (FrameLayout) findViewById(R.id.umo_frame_layout);
		mMenuButton = (Button) findViewById(R.id.menu);
		mDownButton = (Button) findViewById(R.id.down);
		mTextView = (TextView) findViewById(R.id.title);
		mMenuButton.setOnClickListener(this);
		mDownButton.setOnClickListener(this);
	}

	protected void showProgress() {
		// Skips showing the dialog on a page that is finishing.
		if (!mLoadingDialog.isShowing() && !isFinishing()) {
			mLoadingDialog.show();
		}
	}

	protected void hideProgress() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public Dialog getmLoadingDialog() {
		return mLoadingDialog;
	}

	@Override
	public void onClick(View v) {
		if (v == mMenuButton) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity's window goes away.
		hideProgress();
		super.onDestroy();
	}
}
