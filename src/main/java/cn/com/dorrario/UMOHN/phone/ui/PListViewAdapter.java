/*
 * Binds a list of Phone records to ListView rows. Each row shows an image loaded asynchronously
 * through the supplied ImageLoader and options, a title taken from the phone's content, and its
 * number. Rows are inflated once and then reused through a ViewHolder stored in the view tag.
 * Tapping a row passes its Phone to the PhoneInterface most recently given to setPhoneInterface;
 * if none has been set, the tap does nothing.
 */
package cn.com.dorrario.UMOHN.phone.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.phone.Phone;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 电话列表适配器
 */
public class PListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Phone> list = null;
    private DisplayImageOptions options = null;
    private ImageLoader imageLoader = null;
    /**
     * Optional click callback. It can be set or replaced at any time because each click reads this
     * field afresh.
     */
    private PhoneInterface phoneInterface;

    public PListViewAdapter(Context context, List<Phone> list, DisplayImageOptions options, ImageLoader imageLoader) {
        this.list = list;
        this.options = options;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so any recycled view the list hands back was built from
        // this same row layout.
        return ViewTypes.CONTAIN_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        // The list keeps a separate recycle pool for each of two types, though only type 0 is ever
        // produced here.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Phone myphone = list.get(position);

        // A null convertView means no row is available for reuse. A fresh row is inflated and its
        // child views are looked up once and cached in the tag; otherwise the cached holder is
        // read back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.phones_list_item, null);

            holder.phone_image = (ImageView) convertView.findViewById(R.id.news_imageView);
            holder.phone_num = (TextView) convertView.findViewById(R.id.news_item_time);
            holder.phone_title = (TextView) convertView.findViewById(R.id.news_title_con);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //加载图片
        if (holder.phone_image != null) {
            // The null check above lets the adapter work with a row layout that has no image view.
            imageLoader.displayImage(myphone.getImage(), holder.phone_image, options);
        }

        //列表项的基本数据显示
        holder.phone_title.setText(myphone.getContent());
        holder.phone_num.setText(myphone.getPhoneNum());
        //列表项添加监听
        convertView.setOnClickListener(new View.OnClickListener() {
            // A new listener is attached on every bind, so a reused row reports the Phone now at
            // its position, not the one the row was first built for.
            @Override
            public void onClick(View v) {
                // The callback is looked up at click time, so one registered after the rows were
                // drawn still receives the taps.
                if (phoneInterface != null) {
                    phoneInterface.showDetails(myphone);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Yields 0 when the list is null or empty, so the list shows no rows.
        if (list != null && list.size() > 0) {
            count = list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id keeps pointing at the same Phone only while the
        // list order is unchanged.
        return position;
    }

    static class ViewHolder {
        TextView phone_title;
        TextView phone_num;
        ImageView phone_image;
    }

    /**
     * Also applies to rows already on screen, because their listeners read the field only when
     * clicked.
     */
    public void setPhoneInterface(PhoneInterface phoneInterface) {
        this.phoneInterface = phoneInterface;
    }

    public interface PhoneInterface {
        void showDetails(Phone phone);
    }

    private interface ViewTypes {
        int CONTAIN_IMAGE = 0;
    }
}
