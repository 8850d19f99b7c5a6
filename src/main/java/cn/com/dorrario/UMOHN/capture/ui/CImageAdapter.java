/*
 * Feeds photos to the cover flow. When the list is null or empty, it reports a single placeholder
 * item showing the add-photo image, so the flow is never blank. Otherwise it reports one item per
 * photo and shows each bitmap. setImageArray swaps the list but does not redraw the view itself.
 */
package cn.com.dorrario.UMOHN.capture.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ImageItem;

import java.util.List;

/**
 * 封面流中的照片；还没有照片时显示一张添加照片的占位图
 */
public class CImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ImageItem> list;

	public CImageAdapter(Context context, List<ImageItem> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setImageArray(List<ImageItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Example: an empty list gives a count of 1 and getItem(0) returns null, while three
		// photos give a count of 3.
		return list == null || list.size() == 0 ? 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null || list.size() == 0 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.capture_photo_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.capture_image_item);
		// The same null-or-empty test as getCount, so the single placeholder position never
		// indexes into the list.
		if (list == null || list.size() == 0) {
			imageView.setImageResource(R.drawable.add_photo);
		} else {
			imageView.setImageBitmap(list.get(position).getSource());
		}
		return convertView;
	}
}
