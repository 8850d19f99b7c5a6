/*
 * Feeds an adapter view one row per HistoryDossierItem, filling the row's id, type name, record
 * date and status texts, and passes a tap on a row to the registered HistoryAllInterface. Reused
 * rows are refilled and given a new click listener on each getView call, and with no callback set
 * a tap does nothing.
 */
package cn.com.dorrario.UMOHN.capture.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.HistoryDossierItem;

import java.util.List;

/**
 * 我的案卷列表：案卷号、类型、上报时间、状态，点击查看处理记录
 */
public class CaptureAllAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself rather than a copy, so later changes to it show once the
	 * adapter view is told the data changed.
	 */
	private List<HistoryDossierItem> list;
	private LayoutInflater inflater;
	private String[] typeNames;
	/**
	 * Read when a row is tapped, not when it is drawn, so a callback set after rows are shown
	 * still gets their taps.
	 */
	private HistoryAllInterface historyAllInterface = null;

	public CaptureAllAdapter(List<HistoryDossierItem> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// 类型序号0…7对应筛选菜单的第1…8项（第0项为全部）
		this.typeNames = context.getResources().getStringArray(R.array.search_category_list);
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
			convertView = inflater.inflate(R.layout.capture_history_all_item_new, null);
		}
		// Item types must lie in 0 to typeNames.length - 2: type 0 shows typeNames[1], while -1 or
		// a larger type throws ArrayIndexOutOfBoundsException.
		final HistoryDossierItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.dossier_id)).setText(item.getId());
		((TextView) convertView.findViewById(R.id.dossier_type)).setText(typeNames[item.getType() + 1]);
		((TextView) convertView.findViewById(R.id.dossier_time)).setText(item.getRecordDate());
		((TextView) convertView.findViewById(R.id.dossier_status)).setText(item.getStatus());
		// Replaced on every call, so a reused row reports the item it now shows, not the one it
		// was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (historyAllInterface != null) {
					historyAllInterface.showDetail(item);
				}
			}
		});
		return convertView;
	}

	public void setHistoryAllInterface(HistoryAllInterface historyAllInterface) {
		this.historyAllInterface = historyAllInterface;
	}

	public interface HistoryAllInterface {
		public void showDetail(HistoryDossierItem item);
	}
}
