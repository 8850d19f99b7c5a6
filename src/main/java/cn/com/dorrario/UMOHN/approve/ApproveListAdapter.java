/*
 * Shows rows of icon, title and content, each read from a map in the list by the keys img, title
 * and content. Rows are reused but views are looked up again on every bind.
 */
package cn.com.dorrario.UMOHN.approve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 审批事项详情列表：每行一个图标、标题和内容（键 img、title、content）。
 */
public class ApproveListAdapter extends BaseAdapter {

	/**
	 * Held by reference. Whoever changes it must notify the adapter.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater inflater;

	public ApproveListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied.
			convertView = inflater.inflate(R.layout.approve_list_item, null);
		}
		// img must be an Integer resource id. A missing img key gives null, which throws when
		// unboxed.
		HashMap<String, Object> map = list.get(position);
		((ImageView) convertView.findViewById(R.id.approve_list_item_img)).setImageResource((Integer) map.get("img"));
		((TextView) convertView.findViewById(R.id.approve_list_item_title)).setText((String) map.get("title"));
		((TextView) convertView.findViewById(R.id.approve_list_item_content)).setText((String) map.get("content"));
		return convertView;
	}
}
