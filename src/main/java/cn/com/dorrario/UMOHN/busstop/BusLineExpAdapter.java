/*
 * Expandable list adapter that shows each bus line as a group, with that line's stations, in
 * order, as its children. Group rows show the line name, the first and last bus times and the base
 * fare. Child rows show a one-based stop number and the station name. Both row types reuse
 * recycled views through holder objects kept in the view tag.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.util.UmoConfig;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.List;

public class BusLineExpAdapter extends BaseExpandableListAdapter {

    Context context;

    /**
     * Kept by reference and not copied, so changes to the caller's list appear once the adapter is
     * notified.
     */
    List<BusLineItem> busLineItems;
    LayoutInflater inflater;

    public BusLineExpAdapter(Context context, List<BusLineItem> busLineItems) {
        this.context = context;
        this.busLineItems = busLineItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return busLineItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the line's station count, so getBusStations() must not return null
        // for any line.
        return busLineItems.get(groupPosition).getBusStations().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return busLineItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return busLineItems.get(groupPosition).getBusStations().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and change whenever the list changes, which matches hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        BusLineItem busLineItem = busLineItems.get(groupPosition);
        GroupHolder groupHolder;
        if (convertView == null) {
            // Inflating with a null parent drops the row root's layout params, so the list
            // supplies its own.
            convertView = inflater.inflate(R.layout.busline_group_list_item,null);
            groupHolder = new GroupHolder();
            groupHolder.tvName = (TextView) convertView.findViewById(R.id.busline_group_name);
            groupHolder.tvFtoL = (TextView) convertView.findViewById(R.id.busline_group_fTl);
            groupHolder.tvPrice = (TextView) convertView.findViewById(R.id.busline_group_price);
            convertView.setTag(groupHolder);
        } else {
        	groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.tvName.setText(busLineItem.getBusLineName());
        String first = UmoConfig.getSrcOfDate(busLineItem.getFirstBusTime(), "HH:mm");
        String last = UmoConfig.getSrcOfDate(busLineItem.getLastBusTime(), "HH:mm");
        // A null time shows the placeholder instead; a first time of 06:30 with no last time gives
        // "06:30--暂无".
        groupHolder.tvFtoL.setText((first == null ? "暂无" : first) + "--" + (last == null ? "暂无" : last));
        // The fare is cast to int and so truncated: 2.5 shows as "2 元".
        groupHolder.tvPrice.setText((int) busLineItem.getBasicPrice() + " 元");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildHolder();
            convertView = inflater.inflate(R.layout.busstop_busline_detial_item,null);
            viewHolder.ivIndexBak = (ImageView) convertView.findViewById(R.id.busline_detial_left_img);
            viewHolder.tvStationName = (TextView) convertView.findViewById(R.id.busline_detial_busstop_name);
            viewHolder.ivPoint = (ImageView) convertView.findViewById(R.id.busline_detial_right_img);
            viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.busline_detial_busstop_index);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ChildHolder) convertView.getTag();
        }
        BusStationItem busStationItem = busLineItems.get(groupPosition).getBusStations().get(childPosition);
        // Stop numbers are one-based: childPosition 0 shows "1".
        viewHolder.tvIndex.setText((childPosition+1)+"");
        viewHolder.tvStationName.setText(busStationItem.getBusStationName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child click events.
        return true;
    }

    /**
     * Caches the group row's views, so findViewById runs only when a row is first inflated.
     */
    class GroupHolder{
        TextView tvName;
        TextView tvFtoL;
        TextView tvTitle;
        TextView tvPrice;
    }

    class ChildHolder{
        TextView tvStationName;
        TextView tvIndex;
        ImageView ivIndexBak;
        ImageView ivPoint;
    }
}
