/*
 * Single-choice list over a string array: each row shows one string, and only the row whose
 * position equals selectedIndex shows its check mark. The selection is fixed at construction and
 * nothing here changes it, so showing a different choice needs a new adapter.
 */
package cn.com.dorrario.UMOHN.capture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

/**
 * 单选列表（分类或状态），已选的一行显示对勾
 */
public class CategoryListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private int selectedIndex;
	private String[] items;

	public CategoryListAdapter(Context context, int selectedIndex, String[] items) {
		this.inflater = LayoutInflater.from(context);
		this.selectedIndex = selectedIndex;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.capture_category_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.category_name)).setText(items[position]);
		// Visibility is set in both cases because rows are recycled, and setting only VISIBLE
		// would leave stale marks on reused rows. A selectedIndex of -1, or one past the end,
		// marks no row.
		convertView.findViewById(R.id.category_selected).setVisibility(
				position == selectedIndex ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
