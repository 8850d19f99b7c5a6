/*
 * Shows one image per call, trying a shared in-memory bitmap cache first, then a file cache, then
 * a network download. showImage works through those tiers in order. A download is started through
 * UMOHttpService with imageHandler and code_image, and the handler's reply fills both caches and
 * shows the result. When a QuizActivity is passed, the target is the info's ImageButton drawn with
 * rounded corners, and the activity's progress bar is hidden when done; otherwise the target is
 * the info's ImageView.
 */
package cn.com.dorrario.UMOHN.common.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.quiz.QuizActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageLoader {

	public static final String TAG = "cn.com.dorrario.UMOHN.QuizActivity";
	private ImageInfo imageInfo;
	private MemoryCache memoryCache;
	private FileCache fileCache;
	private Bitmap finalBitmap;
	/**
	 * Kept so that a later showImage call can cancel a download that is still running.
	 */
	private AsyncTask<?, ?, ?> imageTask;
	
	// 图片的handler
	private static final int code_image = 0x9110;

	private QuizActivity quizActivity;

	@SuppressLint("HandlerLeak")
	private Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == code_image) {

				finalBitmap = (Bitmap) msg.obj;
				// A null or zero-width bitmap is treated as a failed download and only hides the
				// progress bar.
				if (finalBitmap != null && finalBitmap.getWidth() > 0) {
					memoryCache.put(imageInfo.getUrl(), finalBitmap);

					// 把bitmap先转换为byte流，再写入缓存
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// The file copy is written as JPEG at quality 50, so the disk copy is lossy
					// while the memory copy is the original bitmap.
					finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
					ByteArrayInputStream inputFileStream = new ByteArrayInputStream(outStream.toByteArray());

					try {
						fileCache.writeFile(inputFileStream, fileCache.getFile(imageInfo.getUrl()));
						inputFileStream.close();
						outStream.flush();
						outStream.close();

					} catch (IOException e) {
						e.printStackTrace();
					}

					if (quizActivity != null) {
						initQuizImg(imageInfo.getImageButton());
						imageInfo.getImageButton().setImageBitmap(UMOUtil.toRoundCorner(finalBitmap, 10));
						// steps is a static count shared across the quiz; the bar hides only once
						// the count reaches zero or below.
						QuizActivity.steps--;
						if (QuizActivity.steps <= 0) {
							quizActivity.hideProgressBar();
						}
					} else {
						imageInfo.getImageView().setImageBitmap(finalBitmap);
					}
				}else {
					//如果网络异常，取消进度条
					if (quizActivity!=null) {
						quizActivity.hideProgressBar();
					}
				}
			}
		}

	};
	public ImageLoader(ImageInfo info, Context context, QuizActivity quizActivity) {
		this.imageInfo = info;
		memoryCache = new MemoryCache();
		fileCache = new FileCache(context);
		this.quizActivity = quizActivity;

	}

	
	/**
	 * Leaves quizActivity null, which selects the ImageView path throughout.
	 */
	public ImageLoader(ImageInfo info, Context context) {
		this.imageInfo = info;
		
		memoryCache = new MemoryCache();
		fileCache = new FileCache(context);
	}

	/**
	 * 初始化图片button的状态
	 * 
	 * @param imgBtn
	 */
	private void initQuizImg(ImageButton imgBtn) {
		imgBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		imgBtn.setPadding(5, 5, 5, 5);
		imgBtn.setBackgroundResource(R.drawable.quiz_img_bg);
	}

	public void showImage() {
		
		// 显示图片时先回收旧的bitmap；内存缓存中的bitmap是共享的且仍在显示，不回收
		if (finalBitmap != null && memoryCache.getImage(imageInfo.getUrl()) != finalBitmap) {
			finalBitmap.recycle();
		}
		
		ImageButton imgBtn = null;
		ImageView img = null;
		if (quizActivity != null) {
			imgBtn = imageInfo.getImageButton();
		}else {
			img=imageInfo.getImageView();
		}
		
		String imgUrl = imageInfo.getUrl();
		// 从内存缓存中取
		finalBitmap = memoryCache.getImage(imgUrl);

		if (finalBitmap != null) {
			Log.d(TAG, "get from memory cache");
			
			if (quizActivity!=null&&imgBtn!=null) {
				initQuizImg(imgBtn);	
				imgBtn.setImageBitmap(UMOUtil.toRoundCorner(finalBitmap, 10));
				
				// Cache hits hide the bar directly without decrementing QuizActivity.steps.
				quizActivity.hideProgressBar();
				
			}else {
				img.setImageBitmap(finalBitmap);			
			}
			
			// 从文件缓存中取
		} else {
			File file = fileCache.getFile(imgUrl);
			// 如果文件存在
			if (file.exists()) {
				Log.d(TAG, "from file");
				// 读取文件生成bitmap
				finalBitmap = UMOUtil.decodeBigPic(file.getAbsolutePath(), 200);
				// 文件无法解码时同下载失败，取消进度条
				if (finalBitmap == null) {
					if (quizActivity != null) {
						quizActivity.hideProgressBar();
					}
					return;
				}

				// Promotes the file hit to the memory cache so the next call skips the disk.
				memoryCache.put(imageInfo.getUrl(), finalBitmap);
				
				if (quizActivity!=null&&imgBtn!=null) {
					initQuizImg(imgBtn);	
					imgBtn.setImageBitmap(UMOUtil.toRoundCorner(finalBitmap, 10));
					
					quizActivity.hideProgressBar();
					
				}else {
					img.setImageBitmap(finalBitmap);			
				}
				
			} else {
				// 取消上一个尚未结束的下载任务
				if (imageTask != null && !imageTask.isCancelled()) {
					imageTask.cancel(true);
				}

				// 开启一个AsyncTask从网络异步下载图片
				imageTask = UMOHttpService.get(imgUrl, null, imageHandler, code_image, "1");

			}
		}

	}
}
