/*
 * Binds a list of Busstop items to rows for a list view, with three row layouts. A one-element
 * list shows a single placeholder row. Items of type 0 get a plain layout. Every other item gets a
 * detail row with its name, its distance and a highlighted background when its name matches the
 * selected stop. The row's buttons hand the bound Busstop to a BikeInterface set through
 * setBikeInterface, and clicks before that call do nothing.
 */
package cn.com.dorrario.UMOHN.bicycling;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.busstop.Busstop;

import java.util.List;

public class BikeAdapter extends BaseAdapter {
	private Context context = null;
	private List<Busstop> list = null;
	private LayoutInflater inflater = null;
	private BikeInterface bikeInterface = null;
	/**
	 * Fixed at construction; rows are highlighted by comparing its name with each item's name, so
	 * a null value highlights nothing.
	 */
	private Busstop selectedObj;

	public BikeAdapter(Context context, List<Busstop> list, Busstop selected) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		selectedObj = selected;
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
		// The row id is the position itself, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With exactly one element the placeholder layout is used whatever that element holds, so
		// the ViewHolder built here is never filled or tagged.
		if (list.size() == 1) {// 添加无站点时的列表
			@SuppressWarnings("unused")
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.busstop_nobike_item_mid_layout, null);
		} else {
			final Busstop busstop = list.get(position);
			// This layout is inflated fresh on every call and carries no tag, so it is never
			// reused as a detail row.
			if (busstop.getType() == 0) {// 更多站点布局
				convertView = inflater.inflate(
						R.layout.busstop_bike_item_mid_layout, null);
			} else {
				final ViewHolder holder;
				// A recycled view may be a placeholder or type-0 row with no tag, so a missing tag
				// forces a fresh detail layout instead of a failing cast.
				if ((convertView == null) || (convertView.getTag() == null)) {
					holder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.busstop_bike_item_layout, null);
					holder.bg = convertView.findViewById(R.id.office_bg_item);
					holder.addressText = (TextView) convertView
							.findViewById(R.id.office_address);
					holder.nameText = (TextView) convertView
							.findViewById(R.id.office_name);
					holder.openTimeText = (TextView) convertView
							.findViewById(R.id.office_openTime);
					holder.phoneText = (TextView) convertView
							.findViewById(R.id.office_phone);
					// Phone and open-time fields are hidden once at creation; recycled holders
					// keep them hidden.
					holder.phoneText.setVisibility(View.GONE);
					holder.openTimeText.setVisibility(View.GONE);
					holder.showDetail = (TextView) convertView
							.findViewById(R.id.office_find_pos);
					holder.showNavi = (TextView) convertView
							.findViewById(R.id.office_navigation);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.addressText.setText("距离: " + busstop.getDistance()
						+ " 米");
				holder.nameText.setText(busstop.getBusstopname());
				holder.phoneText.setTextColor(Color.BLUE);
				// Matching is by name string, so two stops with equal names both get the lighter
				// selected background.
				if (selectedObj != null
						&& selectedObj.getBusstopname().equals(
								busstop.getBusstopname())) {
					holder.bg.setBackgroundColor(Color.parseColor("#f2f2f2"));
				} else {
					holder.bg.setBackgroundColor(Color.parseColor("#999999"));
				}

				// Listeners are replaced on every bind so that a recycled row acts on its current
				// busstop, not the one it was first created for.
				holder.phoneText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (bikeInterface != null) {
							bikeInterface.callPhone(busstop.getPhone());
						}
					}
				});
				holder.showDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (bikeInterface != null) {
							bikeInterface.showPos(busstop);
						}
					}
				});
				holder.showNavi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (bikeInterface != null) {
							bikeInterface.showNavi(busstop);
						}
					}
				});
			}
		}
		return convertView;
	}

	public void setBikeInterface(BikeInterface bikeInterface) {
		this.bikeInterface = bikeInterface;
	}

	/**
	 * Caches the child views of a detail row so that recycling skips the findViewById lookups.
	 */
	static class ViewHolder {
		View bg;
		TextView addressText;
		TextView nameText;
		TextView openTimeText;
		TextView phoneText;
		TextView showDetail;
		TextView showNavi;
	}

	/**
	 * Callbacks for the detail row buttons, each given the row's Busstop or its phone string.
	 */
	public interface BikeInterface {
		public void showPos(Busstop busstop);

		public void showNavi(Busstop busstop);

		public void callPhone(String number);
	}
}
