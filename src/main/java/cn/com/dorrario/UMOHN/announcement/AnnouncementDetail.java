/*
 * Shows one announcement whose id arrives in the announceid extra. onCreate sends a single GET to
 * /announcement/v1/messagedetial with that id while the loading dialog is showing. The handler
 * copies the title, time, summary, image URL and description into fields, then initBaseData writes
 * them to the views. The image is loaded through Universal Image Loader, and the layout switches
 * between an image-plus-text view and a text-only view.
 */
package cn.com.dorrario.UMOHN.announcement;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.util.JsonUtil;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import org.json.JSONObject;

public class AnnouncementDetail extends UMOActivity {
	public static final String TAG = "cn.com.dorrario.UMOHN.Announcement";
	private TextView annTitle = null;
	private TextView annTime = null;
	private ImageView annImageView = null;
	private TextView annDetail = null;
	private TextView annDetail_noImage = null;
	private TextView annDetail_dec = null;
	private String title;
	private String time;
	private String detail;
	private String imageURL;
	private String detail_dec;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;
	/**
	 * Shows image_holder while loading, for an empty URI and on failure; caches in memory and on
	 * disc; and sets the bitmap directly with no animation.
	 */
	private DisplayImageOptions options = null; // 图片显示的配置
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.announcement_detail_layout);
		initHttpHandler();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_holder)
				.showImageForEmptyUri(R.drawable.image_holder).showImageOnFail(R.drawable.image_holder)
				.cacheInMemory().cacheOnDisc().displayer(new BitmapDisplayer() {
					@Override
					public Bitmap display(Bitmap bitmap, ImageView imageView) {
						imageView.setImageBitmap(bitmap);
						return bitmap;
					}
				}).build();
		// 获取UI控件对象
		annTitle = (TextView) findViewById(R.id.ann_detail_title);
		annTime = (TextView) findViewById(R.id.ann_detail_createtime);
		annDetail = (TextView) findViewById(R.id.ann_details_txt);
		annImageView = (ImageView) findViewById(R.id.ann_detail_image);
		annDetail_noImage = (TextView) findViewById(R.id.ann_detail_no_image);
		annDetail_dec = (TextView) findViewById(R.id.ann_details_dec);

		mTextView.setText(getString(R.string.announcement_title));
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String announceid = getIntent().getStringExtra("announceid");
		// Stops any request still tied to this activity before sending the detail request.
		UMOHttpService.stop(this, true);
		// 请求参数集合
		RequestParams params = new RequestParams();
		params.add("announceid", announceid);
		showProgress();
		// 发起HTTP请求
		UMOHttpService.get("/announcement/v1/messagedetial", params, jsonHttpResponseHandler);

	}

	/**
	 * 初始化httpHandler
	 */
	private void initHttpHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// A response that arrives after the loading dialog was cancelled is ignored; the
				// cancel listener also calls stop.
				if (isExist() && getmLoadingDialog().isShowing()) {
					hideProgress();
					JSONObject announceObject = response;
					try {
						// getString throws when a key is missing, which skips initBaseData and
						// leaves the views empty; the description is read through JsonUtil
						// instead.
						imageURL = announceObject.getString("newsImage");
						detail = announceObject.getString("summary");
						title = announceObject.getString("title");
						time = announceObject.getString("createTime");
						detail_dec = JsonUtil.getStringResult(announceObject, "description");
						initBaseData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					// When the server sent a code, the user sees that code's toast and then the
					// generic load-failed toast.
					doError(errorCode, errorMsg);
					hideProgress();
					UMOUtil.showToast(AnnouncementDetail.this, getString(R.string.load_failed));
				}

			}
		};
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				UMOHttpService.stop(AnnouncementDetail.this, true);
			}
		};
		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	/**
	 * 根据服务器返回的错误码提示用户
	 */
	public void doError(String errorCode, String errorMsg) {
		// Only 20501 has its own message; a null code shows nothing here.
		if (errorCode != null) {
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 20501:
				UMOUtil.showToast(R.string.illegal_lastrefreshtime);
				break;
			default:
				UMOUtil.showToast(R.string.unknow_announcement_error);
				break;
			}
		}
	}

	/**
	 * Must run after the handler has set the fields, since it reads them instead of the response.
	 */
	private void initBaseData() {
		hideProgress();
		annTitle.setText(title);
		annTime.setText(time);
		// 有图片时显示图片与正文, 否则只显示无图正文
		if(imageURL != null && ((imageURL != null && !"noImage".equals(imageURL)) && !"null".equals(imageURL) && !"".equals(imageURL))) {
			annDetail_noImage.setVisibility(View.GONE);
			annDetail.setVisibility(View.VISIBLE);
			annImageView.setVisibility(View.VISIBLE);
			annDetail.setText(detail);
			imageLoader.displayImage(imageURL, annImageView, options);
		} else {
			annDetail.setVisibility(View.GONE);
			annImageView.setVisibility(View.GONE);
			annDetail_noImage.setVisibility(View.VISIBLE);
			annDetail_noImage.setText(detail);
		}
		
		// The description is shown in both layouts.
		annDetail_dec.setText(detail_dec);
	}

	@Override
	protected void onDestroy() {
		// Stops this activity's requests on teardown, matching the stop calls in onCreate and in
		// the cancel listener.
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
}
