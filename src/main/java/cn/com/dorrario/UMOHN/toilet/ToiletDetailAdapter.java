/*
 * Turns a list of toilets into rows with icon, title, address and two actions. Taps go through
 * ToiletDetailInterface, which the hosting screen sets after construction; until then the row
 * buttons do nothing. The adapter keeps the caller's list object rather than a copy, so rows
 * reflect what the caller put in it.
 */
package cn.com.dorrario.UMOHN.toilet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.text.DecimalFormat;
import java.util.List;

public class ToiletDetailAdapter extends BaseAdapter {

	private Context context = null;
	private List<Toilet> list = null;
	private LayoutInflater inflater = null;
	private ToiletDetailInterface toiletDetailInterface = null;
	private DecimalFormat df = new DecimalFormat("0.00");

	public ToiletDetailAdapter(Context context, List<Toilet> list) {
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
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		final Toilet toilet = list.get(position);
		// A new row view is inflated only when there is none to reuse. Its child views are cached
		// in a ViewHolder tag so later binds skip the lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.toilet_detail_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.toilet_detail_icon);
			viewHolder.content = (TextView) convertView.findViewById(R.id.toilet_detail_name);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.toilet_title);
			viewHolder.addressText = (TextView) convertView.findViewById(R.id.toilet_address);
			viewHolder.showDetail = (TextView) convertView.findViewById(R.id.toilet_find_pos);
			viewHolder.showNavi = (TextView) convertView.findViewById(R.id.toilet_navigation);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.addressText.setText(toilet.getAddress());
		viewHolder.titleText.setText(toilet.getTitle());
		viewHolder.icon.setImageResource(toilet.getIconId());
		// Captions follow the detail screen's row order: row 0 is the current toilet and row 1 the
		// nearby one. Other positions set no caption and keep whatever text the reused view held.
		if (position == 0) {
			viewHolder.content.setText("当前选择的公厕");
		} else if (position == 1) {
			viewHolder.content.setText("查看附近的公厕");
		}
		final int pos = position;
		// Listeners are replaced on every bind, so a reused view reports the row it now shows.
		// showPos receives the Toilet itself, showNavi only its index.
		viewHolder.showDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (toiletDetailInterface != null) {
					toiletDetailInterface.showPos(toilet);
				}
			}
		});

		viewHolder.showNavi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (toiletDetailInterface != null) {
					toiletDetailInterface.showNavi(pos);
				}
			}
		});

		return convertView;
	}

	public void setToiletDetailInterface(ToiletDetailInterface toiletDetailInterface) {
		this.toiletDetailInterface = toiletDetailInterface;
	}

	static class ViewHolder {
		ImageView icon;
		TextView content;
		TextView titleText;
		TextView addressText;
		TextView showDetail;
		TextView showNavi;
	}

	/** interface of ToiletDetailAdapter */
	public interface ToiletDetailInterface {
		public void showPos(Toilet toilet);

		public void showNavi(int pos);
	}
}
