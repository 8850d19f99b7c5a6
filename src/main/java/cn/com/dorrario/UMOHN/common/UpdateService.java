/*
 * Runs as a started service that downloads the new APK from UMOURL.getkDownloadURL() to external
 * storage, shows percent progress in an ongoing custom notification, and opens the package
 * installer when done. offer asks the user first, then starts the service with the app name and
 * the calling Activity's class name. onStartCommand builds the notification and starts a worker
 * thread. download sends progress and then a final result to mHandler, which updates or cancels
 * the notification on the main thread and stops the service.
 */
package cn.com.dorrario.UMOHN.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.http.UMOURL;

/**
 * @ClassName: UpdateService
 * @Description: 下载新版本安装包(UMOURL.getkDownloadURL())，通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {

	private static final int NOTIFICATION_ID = 0x9120;
	private static final int DOWNLOAD_PROGRESS = 1;
	private static final int DOWNLOAD_COMPLETE = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private RemoteViews mRemoteViews;
	private File mApkFile;
	/**
	 * Set when a download starts and cleared only by the final handler message, so any start in
	 * between is ignored.
	 */
	private boolean mDownloading = false;

	/**
	 * Created with the service on its main thread, so all notification and Activity work runs
	 * there even though the messages come from the download thread. For DOWNLOAD_PROGRESS, arg1
	 * carries the percent.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == DOWNLOAD_PROGRESS) {
				mRemoteViews.setTextViewText(R.id.notificationPercent, getString(R.string.downloading) + msg.arg1 + "%");
				mRemoteViews.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
			} else {
				// Both complete and fail remove the progress notification. Only complete opens the
				// installer, and it needs FLAG_ACTIVITY_NEW_TASK because a Service has no task to
				// start an Activity in.
				mNotificationManager.cancel(NOTIFICATION_ID);
				if (msg.what == DOWNLOAD_COMPLETE) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				mDownloading = false;
				stopSelf();
			}
			return true;
		}
	});

	/**
	 * 提示发现新版本，选择更新后开始下载（与个人中心检查更新的提示相同）
	 */
	public static void offer(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(activity, UpdateService.class);
						updateIntent.putExtra("app_name", activity.getString(R.string.app_name));
						// getLocalClassName gives the class name relative to the package, so
						// prefixing the package rebuilds the full name that onStartCommand passes
						// to setClassName.
						updateIntent.putExtra("activity_name", activity.getPackageName() + "." + activity.getLocalClassName());
						activity.startService(updateIntent);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the intent is null or a download is already running, nothing starts, and
		// START_NOT_STICKY keeps the system from restarting the service for this call.
		if (intent == null || mDownloading) {
			return START_NOT_STICKY;
		}
		mDownloading = true;
		final String url = UMOURL.getkDownloadURL();
		// The file name is the URL's last path segment, so a URL ending in "/d/x.apk" saves as
		// UMO/x.apk under external storage.
		mApkFile = new File(Environment.getExternalStorageDirectory().getPath() + "/UMO/"
				+ url.substring(url.lastIndexOf('/') + 1));
		// 点击通知回到发起更新的页面
		Intent target = new Intent();
		target.setClassName(this, intent.getStringExtra("activity_name"));
		mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
		mRemoteViews.setTextViewText(R.id.notificationPercent, getString(R.string.downloading) + "0%");
		mRemoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
		// Because the notification shows mRemoteViews, the handler's later edits to those views
		// appear each time it re-notifies with the same id. setOngoing keeps the notification from
		// being swiped away during the download.
		mNotification = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(intent.getStringExtra("app_name")).setContent(mRemoteViews).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, target, 0)).getNotification();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network work blocks only this worker thread; only the result code goes back
				// to the main thread.
				mHandler.sendEmptyMessage(download(url) ? DOWNLOAD_COMPLETE : DOWNLOAD_FAIL);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载到mApkFile，每增加1%发一次进度
	 */
	private boolean download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length. Progress is then never reported, but the
			// file is still written.
			int total = conn.getContentLength();
			mApkFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(mApkFile);
			byte[] buffer = new byte[8192];
			int n;
			int done = 0;
			int percent = 0;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				// The percent is computed in long so that done*100 cannot overflow. A message is
				// sent only when the whole percent rises: with total 1,000,000, done 8192 gives 0
				// and sends nothing, and done 16384 gives 1 and sends 1.
				if (total > 0 && done * 100L / total > percent) {
					percent = (int) (done * 100L / total);
					mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0));
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
