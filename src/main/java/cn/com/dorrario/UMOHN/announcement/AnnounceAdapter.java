/*
 * Binds a list of announcements to list rows and reuses inflated rows through a ViewHolder stored
 * as the row's tag. Each row shows the title, a possibly shortened author, the date part of the
 * create time and an icon chosen from the numeric type. Rows are split into two view types by
 * isTop. Clicking a row passes the item to the registered AnnouncementInterface and calls
 * setStatus(true) on it.
 */
package cn.com.dorrario.UMOHN.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

public class AnnounceAdapter extends BaseAdapter {

	public static final String TAG = "cn.com.dorrario.UMOHN.Announcement";
	private List<AnnouncementItem> list;
	private LayoutInflater inflater;
	private AnnouncementInterface announcementInterface;

	static class ViewHolder {
		public ImageView annImg;
		public TextView annTitle;
		public TextView annFrom;
		public TextView annTime;
	}

	/**
	 * These are the values getItemViewType returns; there are two of them, matching
	 * getViewTypeCount.
	 */
	private interface ViewTypes {
		int TOP_VIEW = 0;
		int ITEM_VIEW = 1;
	}

	public AnnounceAdapter(Context context, List<AnnouncementItem> list) {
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).isTop() ? ViewTypes.TOP_VIEW
				: ViewTypes.ITEM_VIEW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AnnouncementItem annItem = list.get(position);
		ViewHolder viewHolder;
		// Only a new row pays for inflation and findViewById; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (annItem.isTop()) {
				convertView = inflater.inflate(R.layout.announcement_new_list_item, null);
			} else if (!annItem.isTop()) {
				convertView = inflater.inflate(R.layout.announcement_new_list_item, null);
			}

			viewHolder.annImg = (ImageView) convertView
					.findViewById(R.id.ann_img);
			viewHolder.annTitle = (TextView) convertView
					.findViewById(R.id.ann_title);
			viewHolder.annFrom = (TextView) convertView
					.findViewById(R.id.ann_cons);
			viewHolder.annTime = (TextView) convertView
					.findViewById(R.id.ann_times);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.annTitle.setText(annItem.getTitle());
		// An author of 10 or more characters loses its last 4; for example, 12 characters show 8.
		// Shorter authors are shown whole.
		if (annItem.getAuthor().length() >= 10) {
			viewHolder.annFrom.setText(annItem.getAuthor().substring(0,
					annItem.getAuthor().length() - 4));
		} else {
			viewHolder.annFrom.setText(annItem.getAuthor());
		}
		// Keeps the first 10 characters; substring throws StringIndexOutOfBoundsException if the
		// create time is shorter than that.
		viewHolder.annTime.setText(annItem.getCreateTime().substring(0, 10));
		// The type must be numeric or parseInt throws; any unlisted code shows the work icon.
		switch (Integer.parseInt(annItem.getType())) {
		case 1005: {
			viewHolder.annImg.setBackgroundResource(R.drawable.notice_bus);
			break;
		}
		case 1004: {
			viewHolder.annImg.setBackgroundResource(R.drawable.notice_work);
			break;
		}
		case 1003: {
			viewHolder.annImg.setBackgroundResource(R.drawable.notice_car);
			break;
		}
		case 1002: {
			viewHolder.annImg.setBackgroundResource(R.drawable.notice_gas);
			break;
		}
		case 1001: {
			viewHolder.annImg.setBackgroundResource(R.drawable.notice_water);
			break;
		}
		case 2000: {
			viewHolder.annImg.setBackgroundResource(R.drawable.amenity_urgency);
			break;
		}
		case 3000: {
			viewHolder.annImg.setBackgroundResource(R.drawable.amenity_bonus);
			break;
		}
		case 4000: {
			viewHolder.annImg
					.setBackgroundResource(R.drawable.amenity_mymessage);
			break;
		}
		default: {
			viewHolder.annImg.setBackgroundResource(R.drawable.notice_work);
			break;
		}
		}

		// The listener is set on every bind, so a recycled row always refers to its current item.
		// The status changes only when an interface has been registered.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (announcementInterface != null) {
					announcementInterface.showDetails(annItem);
					annItem.setStatus(true);
				}
			}
		});

		return convertView;
	}

	public void setAnnouncementInterface(AnnouncementInterface announcementInterface) {
		this.announcementInterface = announcementInterface;
	}

	public interface AnnouncementInterface {
		public void showDetails(AnnouncementItem annItem);
	}
}
