/*
 * Shows one announcement passed in through Intent extras: its title, time and text, plus a picture
 * when the image extra holds a URL. Without a picture, the text goes to a separate view and the
 * picture views are hidden. With one, Universal Image Loader fetches it using options built in
 * onCreate.
 */
package cn.com.dorrario.UMOHN.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class MessageDetail extends UMOActivity {
	
	public static final String TAG = "cn.com.dorrario.UMOHN.Announcement";
	private TextView annTitle = null;
	private TextView annTime = null;
	private ImageView annImageView = null;
	private TextView annDetail = null;
	private TextView annDetail_noImage = null;
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.announcement_detail_layout);
		
		// The placeholder image shows while loading, for an empty URI and on failure. Loaded
		// bitmaps are cached in memory and on disc, and the custom displayer sets each one on the
		// view directly.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_holder).showImageForEmptyUri(R.drawable.image_holder)
				.showImageOnFail(R.drawable.image_holder).cacheInMemory().cacheOnDisc().displayer(new BitmapDisplayer(){
					@Override public Bitmap display(Bitmap bitmap, ImageView imageView){
						imageView.setImageBitmap(bitmap);
						return bitmap;
					}}).build();
		
		annTitle = (TextView)findViewById(R.id.ann_detail_title);
		annTime = (TextView)findViewById(R.id.ann_detail_createtime);
		annDetail = (TextView)findViewById(R.id.ann_details_txt);
		annImageView = (ImageView)findViewById(R.id.ann_detail_image);
		annDetail_noImage = (TextView)findViewById(R.id.ann_detail_no_image);
		// initBaseData must run after the views above are found, since it writes into them.
		initBaseData();
		
		mTextView.setText(getString(R.string.announcement_title));
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initBaseData(){
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String time = intent.getStringExtra("time");
		String detail = intent.getStringExtra("details");
		// The image extra must be present, because calling equals on a missing extra throws
		// NullPointerException.
		String imageURL = intent.getStringExtra("image");
		
		annTitle.setText(title);
		annTime.setText(time);
		
		// noImage is the marker MessageListInfo stores when no news_image key exists; "null" is
		// the text getString yields for a JSON null.
		if(imageURL.equals("noImage") || imageURL.equals("null")){
			annDetail.setVisibility(View.GONE);
			annImageView.setVisibility(View.GONE);
			annDetail_noImage.setVisibility(View.VISIBLE);
			annDetail_noImage.setText(detail);
		}else{
			annDetail_noImage.setVisibility(View.GONE);
			annDetail.setVisibility(View.VISIBLE);
			annImageView.setVisibility(View.VISIBLE);
			annDetail.setText(detail);
			imageLoader.displayImage(imageURL, annImageView, options);

		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
