/*
 * A PopupWindow with a single-column list whose width is the screen width divided by
 * dividerNumber, shown under an anchor view. Rows are added through addItems into a list shared
 * with the adapter. Choosing a row closes the window, then reports the row index and the mode
 * fixed at construction.
 */
package cn.com.dorrario.UMOHN.announcement;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.dorrario.UMOHN.R;

import java.util.ArrayList;

/**
 * A drop-down list under one of dividerNumber chooser tabs (as wide as one tab). Picking a row
 * closes it and reports the row and the menu's mode.
 */
public class PopMenu {

	private PopupWindow mPopupWindow;
	/**
	 * The same list object is handed to the adapter, so appending here and notifying is enough to
	 * show new rows.
	 */
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private int mMode;
	private PopItemClick mListener;

	public interface PopItemClick {
		public void onItemClick(int position, int mode);
	}

	public PopMenu(Context context, int mode, int dividerNumber) {
		mMode = mode;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		mAdapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, mItems);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first, so the popup is already closed when the callback runs.
				mPopupWindow.dismiss();
				if (mListener != null) {
					// Passing the constructor mode lets one callback tell several menus apart.
					mListener.onItemClick(position, mMode);
				}
			}
		});
		// Integer division: on a 1080 px screen with dividerNumber 3, the width is 360. A
		// dividerNumber of 0 throws ArithmeticException.
		int width = context.getResources().getDisplayMetrics().widthPixels / dividerNumber;
		mPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the list take key events, so Back closes the popup.
		mPopupWindow.setFocusable(true);
		// Touching outside closes the menu; that needs a background.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * Appends without checking for duplicates. Calling twice with the same array lists every row
	 * twice.
	 */
	public void addItems(String[] items) {
		for (int i = 0; i < items.length; i++) {
			mItems.add(items[i]);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(PopItemClick l) {
		mListener = l;
	}

	public void showAsDropDown(View anchor) {
		mPopupWindow.showAsDropDown(anchor);
	}
}
