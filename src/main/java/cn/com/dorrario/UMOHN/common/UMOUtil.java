/*
 * Gathers static helpers shared by the app's pages: toasts and confirm dialogs built from app
 * layouts, a one-time intro overlay, GPS checks, hex digests, login storage, cache deletion,
 * bitmap helpers, version comparison and a joined-list string format. Most helpers keep no state.
 * The login helpers write the "umo_preferences" store and the LoginInformation singleton together,
 * then call UMOHttpService.addHeader so later requests carry the new credentials.
 * AnimateFirstDisplayListener links image loading to a page's progress dialog by counting finished
 * loads.
 */
package cn.com.dorrario.UMOHN.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.util.FileUtil;

import com.amap.api.maps.AMap;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * @ClassName: UMOUtil
 * @Description: 公共工具方法
 */
public class UMOUtil {

	/**
	 * Used as a literal by builderListString and as a split regex by getArrayFromListString; none
	 * of its characters has a regex meaning, so both read the same text. An item that itself
	 * contains it splits into extra items.
	 */
	private static final String LIST_SEPARATOR = "#,#";

	public static void showToast(int resId) {
		showToast(UMOApplication.getInstance(), resId);
	}

	public static void showToast(String text) {
		showToast(UMOApplication.getInstance(), text);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Context context, int msgRes, View.OnClickListener ok) {
		showDialog(context, context.getString(msgRes), ok);
	}

	public static void showDialog(Context context, String msg, View.OnClickListener ok) {
		showDialog(context, R.layout.umo_dialog_layout, msg, ok);
	}

	/**
	 * The layout must contain dialog_title, dialog_ok and dialog_cancel; if one is missing,
	 * findViewById returns null and the cast call fails with a NullPointerException.
	 */
	private static void showDialog(Context context, int layout, String msg, View.OnClickListener ok) {
		Dialog dialog = createDialog(context, layout, ok);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(msg);
		dialog.show();
	}

	public static void showDialog(Context context, String title, String msg) {
		showDialog(context, title, msg, null);
	}

	/**
	 * Uses the two-line layout. With no ok listener there is nothing to confirm, so the cancel
	 * button is hidden and OK only closes the dialog.
	 */
	public static void showDialog(Context context, String title, String msg, View.OnClickListener ok) {
		Dialog dialog = createDialog(context, R.layout.umo_dialog_sub_layout, ok);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_sub_title)).setText(msg);
		if (ok == null) {
			dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
		}
		dialog.show();
	}

	public static void showPhoneDialog(Context context, String text, View.OnClickListener ok) {
		showDialog(context, R.layout.umo_phonedialog_layout, text, ok);
	}

	/**
	 * 确定按钮先关闭对话框再回调，取消只关闭
	 */
	private static Dialog createDialog(Context context, int layout, final View.OnClickListener ok) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		((Button) dialog.findViewById(R.id.dialog_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (ok != null) {
					ok.onClick(v);
				}
			}
		});
		((Button) dialog.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 第一次进入页面时在页面上盖一张说明图，点击后消失，以后不再显示
	 */
	public static void showFrameIntro(String prefsName, Context context, int drawableRes, final FrameLayout frame) {
		final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Each page passes its own prefsName, and the single "isShown" flag inside that store
		// records whether the page's intro was dismissed; deletePreferencesCache clears these
		// stores so the intros show again.
		if (prefs.getBoolean("isShown", false)) {
			return;
		}
		final ImageView intro = new ImageView(context);
		intro.setImageResource(drawableRes);
		intro.setScaleType(ImageView.ScaleType.FIT_XY);
		intro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frame.removeView(intro);
				// The flag is set only on tap, so an intro the user never taps appears again next
				// time.
				prefs.edit().putBoolean("isShown", true).commit();
			}
		});
		// It is added last to the FrameLayout, so it is drawn over the page and takes its clicks
		// until it is removed.
		frame.addView(intro, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public static boolean checkGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; when only network location is enabled this still
		// returns false.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 提示后打开GPS设置页面，返回时以请求码0回到调用者
	 */
	public static void openGPS(final Activity activity) {
		showToast(activity, R.string.need_gps_open);
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
	}

	public static boolean checkReady(Context context, AMap aMap) {
		return aMap != null;
	}

	/**
	 * 摘要的十六进制字符串
	 */
	public static String encode(String algorithm, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			// Digests the UTF-8 bytes. Any failure, such as an unknown algorithm name, is printed
			// and returns null, so callers must handle null.
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The mask maps signed bytes to 0–255, so each byte becomes exactly two lowercase
				// hex digits: byte -1 gives "ff", byte 10 gives "0a", and a 16-byte MD5 digest
				// becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the three values to "umo_preferences" and mirrors them into LoginInformation.
	 * addHeader reads LoginInformation, so it must run after the setters.
	 */
	public static void saveLoginInformation(Context context, String token, String userName, String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences("umo_preferences", Context.MODE_PRIVATE).edit();
		editor.putString("token", token);
		editor.putString("username", userName);
		editor.putString("password", password);
		editor.commit();
		LoginInformation.getInstance().setmToken(token);
		LoginInformation.getInstance().setmUserName(userName);
		LoginInformation.getInstance().setmPassword(password);
		UMOHttpService.addHeader();
	}

	public static void clearLoginInformation(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("umo_preferences", Context.MODE_PRIVATE).edit();
		editor.remove("token");
		editor.remove("username");
		editor.remove("password");
		editor.commit();
		LoginInformation.getInstance().setmToken(null);
		LoginInformation.getInstance().setmUserName(null);
		LoginInformation.getInstance().setmPassword(null);
		// With the token now null, addHeader removes Authorization and userName and adds nothing
		// back.
		UMOHttpService.addHeader();
	}

	/**
	 * 删除拍拍缓存的照片、录音和视频
	 */
	public static boolean DeleteCaptureCache() {
		// Removes the capture folder on external storage along with everything in it; the result
		// is also true when the folder never existed.
		return deleteDir(new File(Environment.getExternalStorageDirectory().getPath() + "/UMO/Cache/Capture"));
	}

	private static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		// Children are deleted first because File.delete fails on a non-empty directory. A child's
		// failure is ignored here and shows up only as this directory failing to delete.
		return !dir.exists() || dir.delete();
	}

	/**
	 * 清除页面说明等缓存的设置，登录信息保留
	 */
	public static boolean deletePreferencesCache() {
		Context context = UMOApplication.getInstance();
		String[] names = { "ann_intro", "regulations_intro", "photo_intro", "history_intro", "phone_intro" };
		for (String name : names) {
			// Only these intro stores are cleared, and the method returns true whatever commit
			// reports.
			context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
		}
		return true;
	}

	public static int getResID(Context context, String defType, String name, String pkg) {
		// Returns 0 when pkg has no resource of that type and name.
		return context.getResources().getIdentifier(name, defType, pkg);
	}

	/**
	 * 按采样倍数n缩小解码图片
	 */
	public static Bitmap decodeBigPic(String path, int n) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize keeps every nth pixel in each direction, so n = 4 decodes a 4000×3000 image
		// as 1000×750, one sixteenth of the memory. Values below 1 act as 1, and decodeFile
		// returns null if the file cannot be decoded.
		options.inSampleSize = n;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void writeToFile(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Always writes JPEG at quality 90, whatever the path's extension. Errors are printed
			// and not reported to the caller.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws an opaque rounded rectangle the size of the bitmap, then draws the source with SRC_IN,
	 * so source pixels are kept only inside that shape. The corners outside the arcs stay
	 * transparent in the ARGB_8888 output. pixels is the corner radius on both axes.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static boolean existSDCard() {
		return FileUtil.existSDCard();
	}

	public static boolean getSDFreeSize() {
		return FileUtil.getSDFreeSize();
	}

	public static Spanned stringToSpan(String html) {
		return Html.fromHtml(html);
	}

	public static String colorFont(String text, String color) {
		// color and text are inserted as given, so colorFont("3", "#ff0000") gives <font
		// color="#ff0000">3</font>. Markup inside text is parsed along with it by stringToSpan.
		return "<font color=\"" + color + "\">" + text + "</font>";
	}

	public static String makeHtmlNewLine() {
		return "<br />";
	}

	/**
	 * 逐段比较版本号，数字段按数值比较（"1.10" 比 "1.9" 新）；大于0表示 a 较新
	 */
	public static int compareVersion(String a, String b) {
		// split takes a regex, so the dot is escaped; "1.10" becomes ["1", "10"].
		String[] as = a.split("\\.");
		String[] bs = b.split("\\.");
		for (int i = 0; i < as.length || i < bs.length; i++) {
			// A missing segment counts as "0", so "1.0" and "1" compare equal.
			String x = i < as.length ? as[i] : "0";
			String y = i < bs.length ? bs[i] : "0";
			// Two all-digit segments compare as numbers, so "10" beats "9"; any other pair
			// compares as strings. String comparison can return any int, so callers should test
			// only the sign. A digit run too long for a long makes Long.valueOf throw.
			int diff = x.matches("\\d+") && y.matches("\\d+") ? Long.valueOf(x).compareTo(Long.valueOf(y)) : x
					.compareTo(y);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	public static String getFriendlyLength(int meters) {
		if (meters < 1000) {
			// Under 1000 the whole metres are shown, so 850 gives "850米". From 1000 up, kilometres
			// are shown with one decimal, rounded half up, so 1250 gives "1.3公里".
			return meters + "米";
		}
		return String.format("%.1f公里", meters / 1000.0);
	}

	public static boolean IsEmptyOrNullString(String s) {
		return s == null || s.length() == 0;
	}

	public static String[] getArrayFromListString(String listString) {
		if (IsEmptyOrNullString(listString)) {
			// Null or empty input gives an empty array instead of [""], which split would return
			// for an empty string.
			return new String[0];
		}
		return listString.split(LIST_SEPARATOR);
	}

	public static String builderListString(String[] items) {
		StringBuilder sb = new StringBuilder();
		// The separator goes only between items, so {"a","b"} gives "a#,#b" and an empty array
		// gives "". Trailing empty items do not survive a round trip, because split drops them.
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(LIST_SEPARATOR);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * 图片第一次显示时渐显；页面预计的steps张图片都加载完（或失败）后关闭页面的加载对话框
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and shared by every listener, so a URI fades in only on its first successful load
		 * in the process. The set is synchronized so that listeners can add to it concurrently.
		 */
		private static final Set<String> DISPLAYED = Collections.synchronizedSet(new HashSet<String>());
		/**
		 * Held weakly so that a pending image load does not keep a closed page in memory.
		 */
		private WeakReference<UMOActivity> mActivity;
		/**
		 * The number of image callbacks still expected before the page's progress is hidden; the
		 * one-argument constructor expects one.
		 */
		private int mSteps;

		public AnimateFirstDisplayListener(UMOActivity activity, int steps) {
			mActivity = new WeakReference<UMOActivity>(activity);
			mSteps = steps;
		}

		public AnimateFirstDisplayListener(UMOActivity activity) {
			this(activity, 1);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// DISPLAYED.add returns false for a URI already seen, so repeat loads skip the 500 ms
			// fade.
			if (loadedImage != null && view instanceof ImageView && DISPLAYED.add(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
			// Success, failure and cancellation each count as one step, so the progress still
			// closes when some images fail.
			step();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			step();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			step();
		}

		private void step() {
			mSteps--;
			// With steps 3, the third finished load hides the progress. Any later callbacks push
			// the count below zero and call hideProgress again while the page still exists.
			if (mSteps <= 0 && mActivity.get() != null) {
				mActivity.get().hideProgress();
			}
		}
	}
}
