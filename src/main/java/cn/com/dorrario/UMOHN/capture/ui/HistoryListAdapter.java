/*
 * Shows a dossier's handling records as chat bubbles. Records whose operator equals the user name
 * stored in preferences use the right-hand layout, and all others use the left. Records that carry
 * images add an album line and tell the listener when tapped.
 */
package cn.com.dorrario.UMOHN.capture.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.HistoryItem;

import java.util.List;

/**
 * 案卷处理记录，对话气泡样式：本人的记录在右，处理部门的在左；带图片的记录点击查看图片
 */
public class HistoryListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HistoryItem> list;
	private String userName;
	private HistoryDetailInterface historyDetailInterface = null;

	public HistoryListAdapter(Context context, List<HistoryItem> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// Read once, here. A user name saved later is not picked up by this adapter, and a missing
		// one puts every record on the left.
		this.userName = context.getSharedPreferences("umo_preferences", Context.MODE_PRIVATE)
				.getString("username", null);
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
	public int getViewTypeCount() {
		// Two view types make the list reuse right rows only as right rows and left rows only as
		// left rows. This matters because getView picks the layout only when it inflates a new
		// row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		String operator = list.get(position).getOperator();
		// The null check keeps a record with no operator on the left side.
		return operator != null && operator.equals(userName) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(getItemViewType(position) == 1 ? R.layout.history_item_right
					: R.layout.history_item_left, null);
		}
		final HistoryItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(item.getTime() + "  " + item.getOperator());
		TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		if (item.getImages() != null && item.getImages().size() > 0) {
			content.setText(item.getDetails() + "\n" + context.getString(R.string.capture_dossier_album));
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (historyDetailInterface != null) {
						historyDetailInterface.showImages(item);
					}
				}
			});
		} else {
			content.setText(item.getDetails());
			// Cleared so that a recycled row which once held an image record stops reacting to
			// taps.
			content.setOnClickListener(null);
		}
		return convertView;
	}

	public void setHistoryDetailInterface(HistoryDetailInterface historyDetailInterface) {
		this.historyDetailInterface = historyDetailInterface;
	}

	public interface HistoryDetailInterface {
		public void showImages(HistoryItem item);
	}
}
