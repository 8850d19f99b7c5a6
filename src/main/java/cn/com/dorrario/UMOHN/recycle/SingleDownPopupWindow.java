/*
 * A drop-down list shown below an anchor view, which lets a subclass react to the chosen string
 * through onViewClick. show fills the list, marks the current index, swaps the anchor's right
 * drawable to an up arrow and opens the window beneath the anchor. Choosing a row first dismisses
 * the window, which restores the down arrow, and then calls onViewClick with the anchor, the text
 * and the position. The anchor and the selected index stay in fields between show and the click,
 * so each window serves one anchor at a time.
 */
package cn.com.dorrario.UMOHN.recycle;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

public abstract class SingleDownPopupWindow extends PopupWindow {

	protected ListView mListView;

	/**
	 * These are static and rewritten by every constructor from the current resources, so all
	 * instances share the values loaded last.
	 */
	public static int defaultTextColor = 0;
	public static int selectedTextColor = 0;

	private DataAdapter<String> mDataAdapter;
	private View authorView;
	private int selectedIndex = -1;

	protected Activity context;

	public SingleDownPopupWindow(Activity context) {
		super(context);
		this.context = context;
		SingleDownPopupWindow.defaultTextColor = context.getResources()
				.getColor(R.color.colorGray);
		SingleDownPopupWindow.selectedTextColor = context.getResources()
				.getColor(R.color.colorBlack);

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.view_single_pop, null);
		mListView = (ListView) contentView.findViewById(R.id.pop_listview);

		setContentView(contentView);
		// Full width and content height. Together with focusable, outside touches and a background
		// drawable, a tap outside the window closes it.
		setWidth(WindowManager.LayoutParams.FILL_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				R.color.translucent));
		setBackgroundDrawable(dw);

		// 底部添加线
		mListView.addFooterView(LayoutInflater.from(context).inflate(
				R.layout.line_gray, null));
		initData();
	}

	private void initData() {
		// Starts with a null list; show fills it later through the adapter.
		mDataAdapter = new DataAdapter<String>(context, null,
				R.layout.recycle_popwin_item,
				new DataAdapter.InitViewData<String>() {

					@Override
					public void initViewData(View convertView,
							List<String> objList, int position,
							boolean convertViewIsNull) {

						ViewHolder holder = null;
						// A fresh row gets a new ViewHolder stored in its tag; a recycled row
						// reuses the holder from its tag.
						if (convertViewIsNull) {
							holder = new ViewHolder(convertView);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}

						holder.itemTxt.setText(objList.get(position));

						// Only the row at selectedIndex gets the selected color; -1 leaves every
						// row in the default color.
						if (selectedIndex == position)
							holder.itemTxt
									.setTextColor(SingleDownPopupWindow.selectedTextColor);
						else
							holder.itemTxt
									.setTextColor(SingleDownPopupWindow.defaultTextColor);
					}
				});

		// 设置Adapter
		mListView.setAdapter(mDataAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Dismissing before the callback resets the anchor's arrow before the subclass
				// reacts.
				SingleDownPopupWindow.this.dismiss();
				SingleDownPopupWindow.this.onViewClick(authorView,
						(String) mDataAdapter.getItem(position), position);
			}
		});
	}

	// 显示PopupWindow
	public void show(View view, List<String> data, int currentIndex) {
		// Calls made while the window is open are ignored, so the anchor, index and data stay as
		// first shown.
		if (!(isShowing())) {
			// 记录触发的view
			this.authorView = view;
			this.selectedIndex = currentIndex < 0 && currentIndex >= data.size() ? -1
					: currentIndex;
			if (this.authorView instanceof TextView) {
				((TextView) this.authorView)
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								context.getResources().getDrawable(
										R.drawable.arrow_up), null);
			}

			// 通知listView刷新
			mDataAdapter.getList().clear();
			// The old entries have just been cleared, so repeated shows hold only the new data,
			// and notifyDataSetChanged redraws it.
			mDataAdapter.addList(data);
			mDataAdapter.notifyDataSetChanged();
			// 显示popup在组件的正下面
			showAsDropDown(authorView);
		}
	}

	private void popupShow(boolean isShow) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		if (isShow)
			lp.alpha = 0.3f;
		else
			lp.alpha = 1f;
		context.getWindow().setAttributes(lp);
	}

	@Override
	public void dismiss() {
		// Non-TextView anchors get no drawable change, matching show.
		if (authorView instanceof TextView) {
			((TextView) authorView).setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					context.getResources().getDrawable(R.drawable.arrow_down),
					null);
		}
		super.dismiss();
	}

	/**
	 * Receives the anchor passed to show, the chosen text and its position in the data.
	 */
	public abstract void onViewClick(View view, String curValue, int position);

	class ViewHolder {
		TextView itemTxt;

		public ViewHolder(View view) {
			itemTxt = (TextView) view.findViewById(R.id.pop_item_txt);
		}
	}
}
