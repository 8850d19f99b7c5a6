/*
 * Adapts a list to a ListView. getView inflates a row only when no recycled view is offered and
 * hands every row to the callback. It flags fresh views so the callback knows when to do one-time
 * setup.
 */
package cn.com.dorrario.UMOHN.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T: each row is inflated from one layout and filled by the
 * caller's InitViewData.
 */
public class DataAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mList;
	private int mLayoutResId;
	private InitViewData<T> mInitViewData;

	public interface InitViewData<T> {
		public void initViewData(View convertView, List<T> objList, int position,
				boolean convertViewIsNull);
	}

	/**
	 * A null list starts as an empty one.
	 */
	public DataAdapter(Context context, List<T> list, int layoutResId, InitViewData<T> init) {
		mContext = context;
		mList = list != null ? list : new ArrayList<T>();
		mLayoutResId = layoutResId;
		mInitViewData = init;
	}

	public List<T> getList() {
		return mList;
	}

	public void addList(List<T> items) {
		// Appends to the live list without notifying; call notifyDataSetChanged afterwards so the
		// list view sees the new rows.
		mList.addAll(items);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they are not stable across inserts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean convertViewIsNull = convertView == null;
		if (convertViewIsNull) {
			// Passing parent with false gives the row the parent's layout params without adding
			// it; the ListView adds it itself.
			convertView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
		}
		mInitViewData.initViewData(convertView, mList, position, convertViewIsNull);
		return convertView;
	}
}
