/*
 * Feeds a grid of CategoryItem entries, showing each entry's name in a TextView. A click on a name
 * passes that TextView and the entry's number to the listener set through
 * setCategoryGridInterface. With no listener set, clicks do nothing. The list is held by
 * reference, so the caller's later changes to it appear once the grid is redrawn.
 */
package cn.com.dorrario.UMOHN.capture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

/**
 * 一页事件分类，点击分类时把该TextView和分类编号交给界面
 */
public class CategoryGridAdapter extends BaseAdapter {
	private List<CategoryItem> list = null;
	private LayoutInflater inflater = null;
	private CategoryGridInterface categoryGridInterface = null;

	public CategoryGridAdapter(Context context, List<CategoryItem> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_grid_item, null);
		}
		// Rows may be recycled views, so the title and its listener are rebound on every call
		// rather than only when a row is inflated.
		final TextView title = (TextView) convertView.findViewById(R.id.category_title);
		final CategoryItem item = list.get(position);
		title.setText(item.getName());
		// A new listener is attached on every bind because a recycled row still holds the old one,
		// which points at the item the row showed before.
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after the grid is
				// built still receives clicks.
				if (categoryGridInterface != null) {
					categoryGridInterface.OnItemSelected(title, item.getNumber());
				}
			}
		});
		return convertView;
	}

	public void setCategoryGridInterface(CategoryGridInterface categoryGridInterface) {
		this.categoryGridInterface = categoryGridInterface;
	}

	public interface CategoryGridInterface {
		public void OnItemSelected(TextView text, String category);
	}
}
