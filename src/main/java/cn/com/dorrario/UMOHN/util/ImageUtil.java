/*
 * Stateless static helpers.
 */
package cn.com.dorrario.UMOHN.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 图片工具：读取应用私有目录中的图片，dp 换算像素。
 */
public class ImageUtil {

	/**
	 * 读取 openFileOutput 写下的文件，读不到时返回 null
	 */
	public static Bitmap getLocBitmap2(Context context, String fileName) {
		Bitmap bitmap = null;
		try {
			InputStream in = context.openFileInput(fileName);
			// decodeStream also returns null, without an exception, when the data cannot be
			// decoded.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			MyLog.i(e.toString());
		}
		return bitmap;
	}

	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest for positive values: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dp * scale + 0.5f);
	}
}
