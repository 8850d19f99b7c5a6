/*
 * Binds a list of Busline to rows of the busstop_busline_item layout. Recycled rows are reused
 * through a ViewHolder kept as the view's tag. The list is held by reference, so its owner changes
 * it and then calls notifyDataSetChanged. Row taps go to the BuslineInterface given to
 * setBuslineInterface; with none set, taps do nothing.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

/**
 * 
 * 类功能描述: 公交线路列表Adapter
 *
 */
public class BuslineAdapter extends BaseAdapter
{
	private Context context = null;
	private List <Busline> list = null;
	private LayoutInflater inflater = null;
	private BuslineInterface buslineInterface = null;
	
	
	public BuslineAdapter(Context context, List <Busline> list)
	{
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(this.context);
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int i)
	{
		return list.get(i);
	}

	public long getItemId(int i)
	{
		// The position serves as the id, so an id refers to a different line once the list
		// changes.
		return i;
	}

	public View getView(int i, View view, ViewGroup viewGroup)
	{
		ViewHolder viewHolder;
		final Busline busline = list.get(i);
		if (view == null)
		{
			viewHolder = new ViewHolder();
			
			// Inflated without a parent, and the holder is filled once per new row.
			view = inflater.inflate(R.layout.busstop_busline_item, null);
			viewHolder.busline_name = (TextView) view.findViewById(R.id.busline_name);
			viewHolder.busline_from_to = (TextView) view.findViewById(R.id.busline_from_to);
			viewHolder.service_time_value = (TextView) view.findViewById(R.id.service_time_value);
			viewHolder.ticket_value_value = (TextView) view.findViewById(R.id.ticket_value_value);

			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.busline_name.setText(busline.getBusline());
		viewHolder.busline_from_to.setText(busline.getFromstop() + "-" + busline.getTostop());
		viewHolder.service_time_value.setText(busline.getFirsttime() + "-" + busline.getLasttime());
		// The fare is shown with "元" after it.
		viewHolder.ticket_value_value.setText(busline.getValue() + "元");


		// The listener is set again on every bind, so a recycled row reports the line it now
		// shows, captured in the final local.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(buslineInterface != null)
				{
					buslineInterface.showDetial(busline);
				}
			}
		});

		return view;
	}

	public void setBuslineInterface(BuslineInterface buslineInterface)
	{
		this.buslineInterface = buslineInterface;
	}

	static class ViewHolder
	{
		TextView busline_name;
		TextView busline_from_to;
		TextView service_time_value;
		TextView ticket_value_value;
	}

	public interface BuslineInterface
	{
		void showDetial(Busline busline);
	}
}
