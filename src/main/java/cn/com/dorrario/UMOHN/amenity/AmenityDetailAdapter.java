/*
 * Binds Amenity objects to rows of the park_detail_item layout, showing icon, title, distance and,
 * for category 1015, a discount panel. A ViewHolder saved as each view's tag keeps its child
 * views, so recycled rows skip the lookups. The two row buttons forward to the
 * AmenityDetailInterface given through setDetailInterface, and until one is set, taps do nothing.
 */
package cn.com.dorrario.UMOHN.amenity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

// 服务点详情的适配器
public class AmenityDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Amenity> list = null;
	// 详单交互事件的接口
	private AmenityDetailInterface detailInterface = null;
	private Context context = null;

	public AmenityDetailAdapter(Context context, List<Amenity> list) {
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
	public View getView(final int pos, View view, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// Taken before the holder branch and kept final so the click listeners created below can
		// capture this row's amenity.
		final Amenity amenity = list.get(pos);
		// A null view means there is no recycled row, so the layout is inflated and its children
		// are looked up once; otherwise the holder in the tag is reused.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.park_detail_item, null);
			viewHolder.content = (TextView) view
					.findViewById(R.id.park_detail_name);
			viewHolder.icon = (ImageView) view.findViewById(R.id.park_detail_icon);
			viewHolder.titleText = (TextView) view.findViewById(R.id.park_address);
			viewHolder.distanceText = (TextView) view
					.findViewById(R.id.park_distance);
		
			viewHolder.showDetail = (TextView) view
					.findViewById(R.id.park_find_pos);
			viewHolder.showNavi = (TextView) view.findViewById(R.id.park_navigation);
			viewHolder.discounting = (LinearLayout) view.findViewById(R.id.discounting);
			viewHolder.discountingContent = (TextView) view.findViewById(R.id.discounting_content);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.icon.setImageResource(amenity.getIconId());
		viewHolder.titleText.setText(amenity.getTitle());
		// Produces text like "<park_distance label>:350米", where 米 is meters; unlike the list
		// screen, the distance is not rounded.
		viewHolder.distanceText.setText(context.getString(R.string.park_distance)+":"+amenity.getDistance()+"米");
		viewHolder.icon.setImageResource(amenity.getIconId());
		// 1015 is the code that the list screen's type filter pairs with 折扣水果店 (discount fruit
		// store); only those rows show the panel, with getInfomation() as its text.
		if(amenity.getCategory() == 1015){
			viewHolder.discounting.setVisibility(View.VISIBLE);
			viewHolder.discountingContent.setText(amenity.getInfomation());
		} else {
			// 复用的视图可能仍显示上一个折扣信息
			viewHolder.discounting.setVisibility(View.GONE);
		}
		
		// Only the first two rows get a heading: row 0 reads "currently selected service point"
		// and row 1 reads "you can also try your luck".
		if (pos == 0) {
			viewHolder.content.setText("当前选择的服务点");
		} else if (pos == 1) {
			viewHolder.content.setText("您还可以试试运气");
		}
		// Listeners are set again on every bind so a recycled row's buttons act on the amenity and
		// position it shows now.
		viewHolder.showDetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (detailInterface != null) {
					detailInterface.showPos(amenity);
				}
			}
		});
		// Navigation gets only the row index, so the receiver must look the row up in the same
		// list this adapter holds.
		viewHolder.showNavi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (detailInterface != null) {
					detailInterface.showNavi(pos);
				}
			}
		});

		return view;
	}

	static class ViewHolder {
		public ImageView icon = null;
		public TextView titleText = null;
		public TextView addressText = null;
		public TextView distanceText = null;
		public TextView showNavi = null;
		public TextView showDetail = null;
		public TextView content = null;
		public LinearLayout discounting = null;
		public TextView discountingContent = null;

	}

	public void setDetailInterface(AmenityDetailInterface detailInterface) {
		this.detailInterface = detailInterface;
	}

	public interface AmenityDetailInterface {
		public void showPos(Amenity amenity);

		public void showNavi(int pos);
	}

}
