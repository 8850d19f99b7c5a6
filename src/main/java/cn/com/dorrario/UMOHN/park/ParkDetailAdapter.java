/*
 * Binds Park objects to detail rows that show address, free spaces and distance, with two actions
 * per row reported through ParkDetailInterface by row position. Rows are recycled through a
 * ViewHolder stored in each row's tag. Every bind resets the texts, the icon and the click
 * listeners, so a reused row shows and reports only its current park. Clicks do nothing until
 * setParkDetailInterface has been called.
 */
package cn.com.dorrario.UMOHN.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

public class ParkDetailAdapter extends BaseAdapter {
	// 内部类缓存控件,提高效率
	static class ViewHolder {
		ImageView icon;

		TextView content;

		TextView remainText;
		
		TextView distanceText;
		
		TextView typeText;
		
		TextView addressText;

		TextView showDetail;

		TextView showNavi;
	}

	private Context context = null;
	private List<Park> list = null;

	private LayoutInflater inflater = null;

	/**
	 * Both callbacks receive the row's position in the adapter's list.
	 */
	public interface ParkDetailInterface {
		public void showNavi(int pos);

		public void showPos(int pos);
	}

	private ParkDetailInterface parkDetailInterface = null;

	public ParkDetailAdapter(Context context, List<Park> list) {
		super();
		this.context = context;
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

		ViewHolder holder;

		Park park = list.get(position);

		// A new row is inflated and its views cached; a recycled row already carries its holder.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.park_detail_item,
					null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.park_detail_icon);
			holder.content = (TextView) convertView
					.findViewById(R.id.park_detail_name);
			holder.addressText=(TextView) convertView.findViewById(R.id.park_address);
			holder.remainText=(TextView) convertView.findViewById(R.id.park_remaining);
			holder.distanceText=(TextView) convertView.findViewById(R.id.park_distance);
			holder.showDetail = (TextView) convertView
					.findViewById(R.id.park_find_pos);
			holder.showNavi = (TextView) convertView
					.findViewById(R.id.park_navigation);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.addressText.setText(park.getAddress());
		
		// Each text is the label string, a colon and the value, so a distance of 120 reads as the
		// distance label followed by ":120米".
		holder.remainText.setText(context.getString(R.string.park_remaining_status)+":"
				+park.getRemaining());
		holder.distanceText.setText(context.getString(R.string.park_distance)+":"+park.getDistance()+"米");
		
		// Only the first row gets the fixed title and the park icon; a recycled view at a later
		// row is cleared.
		if (position == 0) {
			holder.content.setText("当前选择的车位点");
			holder.icon.setImageResource(park.getIconId());
		} else {
			holder.content.setText("");
			holder.icon.setImageDrawable(null);
		}

		// Captured on each bind so the listeners below report this row's position even after the
		// view is recycled.
		final int pos = position;
		holder.showDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parkDetailInterface != null)
					parkDetailInterface.showPos(pos);
			}
		});

		holder.showNavi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (parkDetailInterface != null)
					parkDetailInterface.showNavi(pos);
			}
		});

		return convertView;
	}

	public void setParkDetailInterface(ParkDetailInterface parkDetailInterface) {
		this.parkDetailInterface = parkDetailInterface;
	}
}
