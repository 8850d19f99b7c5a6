/*
 * Binds the stop rows of a bus line to a ListView. The stop whose name equals the selected name is
 * drawn in red with an extra marker image, and every other stop in gray and black. It keeps the
 * caller's list instance rather than a copy, so changes the caller makes show after
 * notifyDataSetChanged. Row clicks go to an optional BuslineDetialInterface.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

public class BuslineDetialAdapter extends BaseAdapter
{
    private List<BuslineDetial> list = null;
    private LayoutInflater inflater = null;
    private BuslineDetialInterface buslineInterface = null;
    private String selectStopName;

    public BuslineDetialAdapter(Context context, List<BuslineDetial> list, String selectStopName)
    {
        this.list = list;
        this.selectStopName = selectStopName;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int index)
    {
        return list.get(index);
    }

    @Override
    public long getItemId(int index)
    {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        final BuslineDetial buslineDetial = list.get(index);
        ViewHolder holder = null;
        // Recycled rows reuse the holder stored in the view tag, which avoids repeated
        // findViewById calls.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.busstop_busline_detial_item, null);
            holder.busline_detial_left_img = (ImageView) convertView.findViewById(R.id.busline_detial_left_img);
            holder.busline_detial_busstop_name = (TextView) convertView.findViewById(R.id.busline_detial_busstop_name);
            holder.busline_detial_right_img = (ImageView) convertView.findViewById(R.id.busline_detial_right_img);
            holder.busline_detial_busstop_index = (TextView) convertView
                    .findViewById(R.id.busline_detial_busstop_index);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        String busstopname_select = buslineDetial.getBusstopname();
        // Both branches set every styled property because a recycled view may still carry the
        // other state; getBusstopname must not return null here.
        if (busstopname_select.equals(selectStopName))
        {
            holder.busline_detial_left_img.setBackgroundResource(R.drawable.round_red);
            if (holder.busline_detial_right_img.getVisibility() != View.VISIBLE)
            {
                holder.busline_detial_right_img.setVisibility(View.VISIBLE);
            }
            holder.busline_detial_right_img.setBackgroundResource(R.drawable.me);
            holder.busline_detial_busstop_name.setTextColor(Color.RED);
        }
        else
        {
            holder.busline_detial_left_img.setBackgroundResource(R.drawable.round_gray);
            if (holder.busline_detial_right_img.getVisibility() == View.VISIBLE)
            {
                // INVISIBLE rather than GONE keeps the image's space in the row, so selected and
                // unselected rows line up.
                holder.busline_detial_right_img.setVisibility(View.INVISIBLE);
            }

            holder.busline_detial_busstop_name.setTextColor(Color.BLACK);
        }
        holder.busline_detial_busstop_name.setText(buslineDetial.getBusstopname());
        // Appending "" turns the int into a String; setText with a bare int would be read as a
        // string resource id.
        holder.busline_detial_busstop_index.setText(buslineDetial.getORDERNUM() + "");

        // A new listener on each bind captures this row's item, so a recycled view reports the
        // stop it currently shows; clicks do nothing until setBuslineDetialInterface is called.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (buslineInterface != null)
                {
                    buslineInterface.showDetial(buslineDetial);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder
    {
        ImageView busline_detial_left_img;
        TextView busline_detial_busstop_name;
        ImageView busline_detial_right_img;
        TextView busline_detial_busstop_index;
    }

    public void setBuslineDetialInterface(BuslineDetialInterface buslineInterface)
    {
        this.buslineInterface = buslineInterface;
    }

    public interface BuslineDetialInterface
    {
        void showDetial(BuslineDetial buslineDetial);
    }

}
