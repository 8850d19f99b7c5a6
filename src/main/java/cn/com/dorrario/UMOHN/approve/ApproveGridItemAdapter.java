/*
 * Feeds the approval grid from two parallel arrays, item names and local image names, where a
 * cell's position indexes both. getView reuses recycled cells through a holder kept in the view's
 * tag. On each bind it loads the image with ImageUtil.getLocBitmap2 and sizes the cell as a square
 * a third of the screen width wide, less margins.
 */
package cn.com.dorrario.UMOHN.approve;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.util.ImageUtil;
import cn.com.dorrario.UMOHN.util.MyLog;

public class ApproveGridItemAdapter extends BaseAdapter{
	
	/**
	 * Stored in the cell's tag so that a recycled view finds its text and image views without
	 * repeated lookups.
	 */
	private class ApproveGridHolder{
		
		private int id;
		TextView tv = null;
		
		ImageView img = null;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public TextView getTv() {
			return tv;
		}
		public void setTv(TextView tv) {
			this.tv = tv;
		}
		public ImageView getImg() {
			return img;
		}
		public void setImg(ImageView img) {
			this.img = img;
		}
	}
	
	int width;
	int height;
	/**
	 * Side length of the square cell, recomputed by getWH on every bind.
	 */
	int item_wh;
	int item_height;
	
	private String[] data = null;
	
	private String[] imgs = null;
	
	private Context context = null;
	
	private LayoutInflater inflater = null;
	
	public ApproveGridItemAdapter(Context context,String[] data,String[] imgs){
		this.context = context;
		this.data = data;
		this.imgs = imgs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes from the names alone, so imgs needs at least as many entries as data.
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the name; callers map positions to their own data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ApproveGridHolder holder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.approve_grid_item, null);
				
				holder = new ApproveGridHolder();
				
				holder.tv = (TextView) convertView.findViewById(R.id.approve_grid_text);
				holder.img = (ImageView) convertView.findViewById(R.id.approve_grid_img);
				
				convertView.setTag(holder);
			} else {
				holder = (ApproveGridHolder) convertView.getTag();
			}
			
			holder.tv.setText(data[position]);
			
			Bitmap b = ImageUtil.getLocBitmap2(context, imgs[position]);
			holder.getImg().setImageBitmap(b);
			
			getWH();
			
			AbsListView.LayoutParams param = 
					new AbsListView.LayoutParams(item_wh, item_wh);
			
			convertView.setLayoutParams(param);
			
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.i(e.toString());
			// After any failure a fresh, unbound cell is returned, so that position shows the bare
			// layout instead of breaking the grid.
			convertView = inflater.inflate(R.layout.approve_grid_item, null);
		}
		
		return convertView;
	}
	
	public void getWH(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		width = dm.widthPixels;
		
		height = dm.heightPixels;
		
		// Three columns share the width minus four 5dp gaps. For example, with 1080 pixels and 5dp
		// equal to 15 pixels, the result is (1080 - 60) / 3 = 340.
		item_wh = (width - ImageUtil.Dp2Px(context, 5.0F) * 4)/3;
		
		item_height =(height - ImageUtil.Dp2Px(context, 5.0F) * 4)/3;
	}

}
