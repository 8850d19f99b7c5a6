package cn.com.dorrario.UMOHN.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @ClassName: NewsDetailActivity
 * @Description: 新闻详情：标题、时间、图片与正文
 */
public class NewsDetailActivity extends UMOActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.news_detail_activity_layout);
		mTextView.setText(R.string.news_title_activity);
		mDownButton.setVisibility(View.GONE);

		Intent intent = getIntent();
		String image = intent.getStringExtra("image");
		((TextView) findViewById(R.id.news_detail_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.news_detail_createtime)).setText(intent.getStringExtra("time"));
		TextView detail = (TextView) findViewById(R.id.news_details_txt);
		TextView detailNoImage = (TextView) findViewById(R.id.news_detail_no_image);
		ImageView imageView = (ImageView) findViewById(R.id.news_detail_image);
		if (image == null || image.length() == 0 || image.equals("noImage")) {
			detail.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			detailNoImage.setText(intent.getStringExtra("content"));
		} else {
			detailNoImage.setVisibility(View.GONE);
			detail.setText(intent.getStringExtra("content"));
			DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_holder)
					.showImageForEmptyUri(R.drawable.image_holder).showImageOnFail(R.drawable.image_holder)
					.cacheInMemory().cacheOnDisc().build();
			ImageLoader.getInstance().displayImage(image, imageView, options);
		}
	}
}
