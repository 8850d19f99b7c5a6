/*
 * Fills grid cells from a list of strings, one text view per cell, reusing recycled cells. A tap
 * on a cell reports that cell's string and position to the GridInterface, if one is set.
 */
package cn.com.dorrario.UMOHN.amenity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

/**
 * 分类对话框的网格适配器：每格一个文字，点击后通知 GridInterface
 */
public class LineGridAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied. Whoever changes the list must notify the adapter.
	 */
	private List<String> mItems;
	private LayoutInflater mInflater;
	private GridInterface mGridInterface;

	public interface GridInterface {
		public void itemClick(String item, int position);
	}

	public LineGridAdapter(List<String> items, Context context) {
		mItems = items;
		mInflater = LayoutInflater.from(context);
	}

	public void setGridInterface(GridInterface gridInterface) {
		mGridInterface = gridInterface;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.line_grid_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.line_gird_item_txt);
		text.setText(mItems.get(position));
		// Set again on every bind because a recycled cell would otherwise report the position it
		// was first built for. The final position is captured here.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, taps are ignored.
				if (mGridInterface != null) {
					mGridInterface.itemClick(mItems.get(position), position);
				}
			}
		});
		return convertView;
	}
}
