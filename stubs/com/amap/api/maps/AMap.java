// Stand-in for the AMap SDK's map (com.amap.api.maps.AMap); the map renderer is not rebuilt: it keeps what the app puts on it and calls the app's listeners.
package com.amap.api.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/** Returning true means the app handled the click; false lets the map show the info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		/** A null result puts getInfoContents into the map's default frame. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	/** Only ever passed as null by the app. */
	public interface CancelableCallback {
	}

	private FrameLayout mView;
	private UiSettings mUiSettings = new UiSettings();
	// The real map opens on Beijing at zoom 10 until the app moves the camera.
	private CameraPosition mCameraPosition = new CameraPosition.Builder().target(new LatLng(39.90923, 116.397428))
			.zoom(10).build();
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private List<Circle> mCircles = new ArrayList<Circle>();
	private List<Polyline> mPolylines = new ArrayList<Polyline>();
	private Marker mInfoWindowMarker;
	private View mInfoWindowView;

	private OnMapClickListener mOnMapClickListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMapLoadedListener mOnMapLoadedListener;

	AMap(FrameLayout view) {
		mView = view;
		// The map has "loaded" once the main thread gets back to its loop, as after the first real draw.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mOnMapLoadedListener != null) {
					mOnMapLoadedListener.onMapLoaded();
				}
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		mCircles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		mPolylines.add(polyline);
		return polyline;
	}

	/** Removes every marker, circle, polyline and the open info window. */
	public void clear() {
		hideInfoWindow(mInfoWindowMarker);
		mMarkers.clear();
		mCircles.clear();
		mPolylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.apply(mCameraPosition, mView.getResources().getDisplayMetrics());
	}

	/**
	 * In this stub the camera jumps to the new position at once, where the AMap SDK moves it there
	 * over a short animation.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Unlike the AMap SDK, which animates over durationMs and reports the end to the callback,
	 * this stub ignores both and jumps straight to the new position.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/** Metres per pixel at the camera's zoom and latitude (256-pixel Mercator tiles). */
	public float getScalePerPixel() {
		return (float) (156543.03392 * Math.cos(Math.toRadians(mCameraPosition.target.latitude))
				/ Math.pow(2, mCameraPosition.zoom));
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mOnMapLoadedListener = listener;
	}

	// ---- used by Marker and Polyline

	/** Opens the marker's info window inside the map view, as Marker.showInfoWindow does on the real map. */
	public void showInfoWindow(final Marker marker) {
		if (!mMarkers.contains(marker)) {
			return;
		}
		Context context = mView.getContext();
		View content = null;
		if (mInfoWindowAdapter != null) {
			content = mInfoWindowAdapter.getInfoWindow(marker);
			if (content == null) {
				content = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		if (content == null) {
			// The default window shows title and snippet; a marker without a title gets none.
			if (marker.getTitle() == null) {
				return;
			}
			TextView text = new TextView(context);
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			content = text;
		}
		hideInfoWindow(mInfoWindowMarker);
		FrameLayout window = new FrameLayout(context);
		window.addView(content);
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		// This stub centres the window in the map view; the AMap SDK draws the info window above
		// the marker's position on the map.
		mView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mInfoWindowMarker = marker;
		mInfoWindowView = window;
	}

	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == mInfoWindowMarker) {
			mView.removeView(mInfoWindowView);
			mInfoWindowMarker = null;
			mInfoWindowView = null;
		}
	}

	public void remove(Object overlay) {
		if (overlay instanceof Marker) {
			hideInfoWindow((Marker) overlay);
		}
		mMarkers.remove(overlay);
		mPolylines.remove(overlay);
	}

	// ---- for tests: what a user would see and do on the map

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/** The open info window (a tap on it fires OnInfoWindowClickListener), or null. */
	public View getInfoWindowView() {
		return mInfoWindowView;
	}

	/** A tap on the marker: the app's listener, then the default info window unless it returned true. */
	public void performMarkerClick(Marker marker) {
		if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	public void performMapClick(LatLng point) {
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(point);
		}
	}

	public void performMapLongClick(LatLng point) {
		if (mOnMapLongClickListener != null) {
			mOnMapLongClickListener.onMapLongClick(point);
		}
	}
}
