/*
 * Binds ArrearsItem rows from a list owned by the caller to the arrears_list_item layout. Two
 * marker values in the area field turn a row into either a no-data message or a total line. Every
 * other row shows the area, the fee and the start and end times. Row views are recycled through a
 * ViewHolder kept in the view's tag, and each tap passes the row's item to the ArrearsInterface
 * given to setArrearsInterface.
 */
package cn.com.dorrario.UMOHN.arrears;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

public class ArrearsAdapter extends BaseAdapter {

    public static final String TAG = "cn.com.dorrario.UMOHN.arrears。ArrearsAdapter";

    private LayoutInflater inflater;
    private List<ArrearsItem> list;

    private ArrearsInterface arrearsInterface;

    public ArrearsAdapter(Context context, List<ArrearsItem> list) {
        // The list is held by reference, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when rows before it are added or
        // removed.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final ArrearsItem arrearsItem = list.get(i);

        // A row view is inflated only when there is none to recycle; otherwise the holder saved in
        // its tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.arrears_list_item, null);
            viewHolder.arrears_title = (TextView) convertView.findViewById(R.id.arrears_title);
            viewHolder.arrears_cons = (TextView) convertView.findViewById(R.id.arrears_cons);
            viewHolder.arrears_times_start = (TextView) convertView.findViewById(R.id.arrears_times_start);
            viewHolder.arrears_times_end = (TextView) convertView.findViewById(R.id.arrears_times_end);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every branch because a recycled view may come from a row of the
        // other kind; the two marker rows hide the fee and time fields.
        String title = arrearsItem.getArea();
        if ("#无数据#".equals(title)) {
            viewHolder.arrears_title.setText(R.string.arrears_error_20708);
            viewHolder.arrears_cons.setVisibility(View.GONE);
            viewHolder.arrears_times_start.setVisibility(View.GONE);
            viewHolder.arrears_times_end.setVisibility(View.GONE);
        } else if ("#查询总数#".equals(title)) {
            viewHolder.arrears_title.setText("共 【 " + arrearsItem.getFee() + " 】条未缴费记录");
            viewHolder.arrears_cons.setVisibility(View.GONE);
            viewHolder.arrears_times_start.setVisibility(View.GONE);
            viewHolder.arrears_times_end.setVisibility(View.GONE);
        } else {
            viewHolder.arrears_title.setText(arrearsItem.getArea());
            viewHolder.arrears_cons.setVisibility(View.VISIBLE);
            viewHolder.arrears_times_start.setVisibility(View.VISIBLE);
            viewHolder.arrears_times_end.setVisibility(View.VISIBLE);
            viewHolder.arrears_cons.setText("欠费:" + arrearsItem.getFee() + " 元");
            viewHolder.arrears_times_start.setText("开始:" + arrearsItem.getStartTime());
            viewHolder.arrears_times_end.setText("结束:" + arrearsItem.getEndTime());
        }

        // A new listener is attached on each bind, so a tap reports this position's item rather
        // than the one the recycled view last showed; with no interface set, taps do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (arrearsInterface != null) {
                    arrearsInterface.showDetails(arrearsItem);
                }
            }
        });

        return convertView;
    }

    public void setArrearsInterface(ArrearsInterface arrearsInterface) {
        this.arrearsInterface = arrearsInterface;
    }

    public interface ArrearsInterface {
        public void showDetails(ArrearsItem item);
    }

    static class ViewHolder {
        public TextView arrears_title;
        public TextView arrears_cons;
        public TextView arrears_times_start;
        public TextView arrears_times_end;
    }
}
