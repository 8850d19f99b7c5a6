/*
 * Holds app-wide state: static version and update flags, screen size and density read once at
 * startup, and the device's last known position. onCreate stores this object as the singleton,
 * reads the display metrics, replaces appVersion with the package's versionName, and sets up the
 * image loader with default settings. enableMyLocation registers this object with every enabled
 * provider and also passes a cached fix to onLocationChanged. Each fix is kept in memory and
 * written to the "umo_preferences" file. When a ReLocListener is set, the updates are removed
 * before the listener is called, so set the listener before calling enableMyLocation to get a
 * single fix.
 */
package cn.com.dorrario.UMOHN;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * @ClassName: UMOApplication
 * @Description: 应用程序全局信息与定位
 */
public class UMOApplication extends Application implements LocationListener {

	/**
	 * Stays "1.0" only when the package lookup in onCreate fails.
	 */
	public static String appVersion = "1.0";
	public static String buildNumber = "1";
	public static boolean isBuildNumberAvaliable = false;
	public static boolean isUpdateAvaliable = true;
	public static boolean needLogin = false;
	public static boolean needUpdate = false;
	public static String newVersion;
	public static double progressRate = 0.5;
	public static int sysVersion = Build.VERSION.SDK_INT;

	/**
	 * Null until the system creates the Application and onCreate runs, so getInstance returns null
	 * before that.
	 */
	private static UMOApplication mInstance;

	private int mWidth;
	private int mHeight;
	private float mDensity;
	private LatLng mMyPosition;
	private ReLocListener mReLocListener;

	/**
	 * 定位结果回调
	 */
	public interface ReLocListener {
		void propertyEvent(LatLng position);

		void onLocationFailed();
	}

	public static UMOApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		mDensity = dm.density;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 开始定位，交给监听者一次定位结果后停止
	 */
	public void enableMyLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = null;
			// getProviders(true) returns only enabled providers. If none is enabled, nothing is
			// requested and no callback fires, not even onLocationFailed.
			for (String provider : lm.getProviders(true)) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				// Updates come at most every 2000 ms and only after a move of 10 metres.
				lm.requestLocationUpdates(provider, 2000, 10, this);
				// Only the first non-null cached fix is kept, in the order the providers are
				// listed.
				if (last == null) {
					last = lm.getLastKnownLocation(provider);
				}
			}
			if (last != null) {
				// Delivered right away, so a registered listener gets the cached position at once
				// and the updates just requested are removed again.
				onLocationChanged(last);
			}
		} catch (SecurityException e) {
			if (mReLocListener != null) {
				mReLocListener.onLocationFailed();
			}
		}
	}

	/**
	 * 停止定位
	 */
	public void disableMyLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mMyPosition = new LatLng(location.getLatitude(), location.getLongitude());
		// commit writes synchronously. Coordinates are stored as String.valueOf of the doubles,
		// not as float preferences.
		SharedPreferences.Editor editor = getSharedPreferences("umo_preferences", MODE_PRIVATE).edit();
		editor.putString("latitude", String.valueOf(location.getLatitude()));
		editor.putString("longitude", String.valueOf(location.getLongitude()));
		editor.commit();
		// With no listener set, updates keep arriving and overwriting mMyPosition until
		// disableMyLocation is called.
		if (mReLocListener != null) {
			// Removed before the callback, so each enable call gives a set listener at most one
			// fix. If the listener calls enableMyLocation again, that new registration is not
			// undone here.
			disableMyLocation();
			mReLocListener.propertyEvent(mMyPosition);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public LatLng getMyPosition() {
		return mMyPosition;
	}

	public void setmReLocListener(ReLocListener reLocListener) {
		mReLocListener = reLocListener;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public float getDensity() {
		return mDensity;
	}
}
