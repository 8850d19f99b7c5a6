/*
 * Binds a list of ImageItem to a photo grid. An item with no imageName shows the add-photo image
 * and calls takePhoto when tapped. Any other item shows its bitmap and calls removePhoto with its
 * position on a long press. The list is not changed here, so the listener must edit it and refresh
 * the grid.
 */
package cn.com.dorrario.UMOHN.capture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

/**
 * 照片网格：占位项为添加照片按钮，点击拍照；真实照片显示缩略图，长按删除。
 */
public class PhotoGridAdapter extends BaseAdapter {
	private List<ImageItem> list = null;
	private LayoutInflater inflater = null;
	private PhotoInterface photoInterface = null;

	public PhotoGridAdapter(Context context, List<ImageItem> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_grid_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.photo_item);
		ImageItem item = list.get(position);
		// The tile type is chosen by imageName alone, so an item with a name but a null bitmap
		// still counts as a real photo.
		if (item.getImageName() == null) {
			imageView.setImageResource(R.drawable.add_photo);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (photoInterface != null) {
						photoInterface.takePhoto();
					}
				}
			});
			// Each branch sets one listener and clears the other because recycled cells keep the
			// previous item's listeners. Without the clearing, a reused add tile could still
			// delete a photo.
			convertView.setOnLongClickListener(null);
		} else {
			imageView.setImageBitmap(item.getSource());
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (photoInterface != null) {
						photoInterface.removePhoto(position);
					}
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		}
		return convertView;
	}

	public void setPhotoInterface(PhotoInterface photoInterface) {
		this.photoInterface = photoInterface;
	}

	public interface PhotoInterface {
		public void takePhoto();

		public void removePhoto(int position);
	}
}
