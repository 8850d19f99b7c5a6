/*
 * Shows search results as rows with an image, an HTML-formatted title and an optional detail line,
 * and passes a tap on a result to a RegulationsInterface callback. The constructor casts its
 * Context to RegulationsSearchActivity, which also supplies the header text through
 * setupListTitle, so the adapter only works inside that activity. setList replaces the whole list
 * and asks the list view to redraw. Rows are recycled through a ViewHolder kept in the view's tag,
 * so getView sets the visibility of the image and detail on every bind instead of relying on the
 * row's previous state.
 */
package cn.com.dorrario.UMOHN.regulations;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

public class RSListViewAdapter extends BaseAdapter {
	private RegulationsInterface regulationsInterface;
	private List<RegulationsItem> list = null;
	private LayoutInflater inflater;
	private RegulationsSearchActivity context;
	
	static class ViewHolder{
		ImageView regulations_image;
		TextView regulations_title;
		TextView regulations_detail;
	}
	private interface ViewTypes {
	    int WITHOUT_IMAGE = 1;
	  }

	public RSListViewAdapter(Context context, List<RegulationsItem> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// Passing any other kind of Context makes this cast throw a ClassCastException at
		// construction.
		this.context = (RegulationsSearchActivity) context;
	}
	public void setList(List<RegulationsItem> list){
		this.list = list;
		// notifyDataSetChanged makes the list view call getCount and getView again, now reading
		// the new list.
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.regulations_searchlist_item, null);
			holder.regulations_image = (ImageView) convertView.findViewById(R.id.regulations_image);
			holder.regulations_title = (TextView) convertView.findViewById(R.id.regulations_title);
			holder.regulations_detail = (TextView) convertView.findViewById(R.id.regulations_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An item without a title is the list header row
		if (item.getTitle() == null) {
			// The header hides the image and detail; a result row later bound to this recycled
			// view turns the image back on in the else branch.
			holder.regulations_image.setVisibility(View.GONE);
			holder.regulations_detail.setVisibility(View.GONE);
			
			// The header text comes from the activity on every bind, so it follows whatever the
			// activity currently returns.
			holder.regulations_title.setText((Html.fromHtml(context.setupListTitle())));
			convertView.setClickable(false);
		} else {
			String detail = item.getDetail();
			holder.regulations_image.setVisibility(View.VISIBLE);
			holder.regulations_title.setText((Html.fromHtml(item.getTitle())));
			// A null or empty detail is not written to the row, and a recycled row's detail is hidden.
			if (detail != null && !"".equals(detail)) {
				holder.regulations_detail.setVisibility(View.VISIBLE);
				holder.regulations_detail.setText((Html.fromHtml(detail)));
			} else {
				holder.regulations_detail.setVisibility(View.GONE);
			}
			// Only result rows get a listener, and a new one is attached per bind so the tap opens
			// the item currently shown in the row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (regulationsInterface != null ) {
						regulationsInterface.showDetails(item);
					}				
				}
			});
		}
		return convertView;
	}
	
	public void setRegulationsInterface(RegulationsInterface regulationsInterface) {
		this.regulationsInterface = regulationsInterface;
	}

	public interface RegulationsInterface {
		void showDetails(RegulationsItem regulations);
	}
}
