/*
 * Shows a list of RegulationsItem as rows that display only each item's title, and passes a tap on
 * a row to a RegulationsInterface callback set through setRegulationsInterface. getView inflates a
 * row once, keeps its TextView in a ViewHolder stored as the view's tag, and reuses that holder
 * when the list view hands back a recycled row. The callback field is read at click time, so a
 * callback set after rows are shown still takes effect.
 */
package cn.com.dorrario.UMOHN.regulations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

public class RListViewAdapter extends BaseAdapter {
	private RegulationsInterface regulationsInterface;
	private List<RegulationsItem> list = null;
	private LayoutInflater inflater;	
	static class ViewHolder{
		TextView regulations_title;
	}
	private interface ViewTypes {
	    int WITHOUT_IMAGE = 1;
	  }

	public RListViewAdapter(Context context, List<RegulationsItem> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so the list view then never calls getItem or
		// getView, which both index the list directly.
		return ((list == null || list.size() <= 0) ? 0 : list.size());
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
	public int getItemViewType(int position) {
		// Every row reports type 1, which must stay below the 2 returned by getViewTypeCount, so
		// all rows share one recycle pool.
		return ViewTypes.WITHOUT_IMAGE;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RegulationsItem item = list.get(position);
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.regulations_list_item, null);
			holder.regulations_title = (TextView) convertView.findViewById(R.id.regulations_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.regulations_title.setText(item.getTitle());
		// A fresh listener is attached on every bind so that a recycled row opens the item it now
		// shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (regulationsInterface != null) {
					regulationsInterface.showDetails(item);
				}
			}
		});
		return convertView;
	}
	public void setRegulationsInterface(RegulationsInterface regulationsInterface) {
		this.regulationsInterface = regulationsInterface;
	}
	public interface RegulationsInterface {
		void showDetails(RegulationsItem regulations);
	}
}
