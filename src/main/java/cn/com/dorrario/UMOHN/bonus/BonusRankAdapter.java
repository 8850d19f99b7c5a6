/*
 * Binds points-ranking rows (rank, name, score) to recycled views, caching each row's text views
 * in a ViewHolder stored as the view's tag. The list is read live on every call, so whoever
 * changes it only has to notify the adapter.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

/**
 * 积分排行列表适配器，列表由排行页在原处清空和填充
 */
public class BonusRankAdapter extends BaseAdapter {

	private List<BonusRankItem> list;
	private LayoutInflater inflater;

	public BonusRankAdapter(Context context, List<BonusRankItem> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// Views are looked up once per inflated row. After that they come from the tag, which is
		// set only on new rows.
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bonus_rank_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.rank = (TextView) convertView.findViewById(R.id.bonus_rank_rank);
			viewHolder.name = (TextView) convertView.findViewById(R.id.bonus_rank_name);
			viewHolder.point = (TextView) convertView.findViewById(R.id.bonus_rank_point);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BonusRankItem item = list.get(position);
		// Rank and score are ints and must go through String.valueOf, because setText(int) would
		// treat them as resource ids.
		viewHolder.rank.setText(String.valueOf(item.getRank()));
		viewHolder.name.setText(item.getUserName());
		viewHolder.point.setText(String.valueOf(item.getScore()));
		return convertView;
	}

	static class ViewHolder {
		public TextView rank;
		public TextView name;
		public TextView point;
	}
}
