/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. A renderer stand-in: it keeps
 * the map state and fires its listeners but draws no map. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers added and the map status. animateMapStatus applies the update at once and posts
 * one start/change/finish round to the status listener on the main looper (updates made before it runs
 * share that round, as an interrupted animation would). Taps come only through performMarkerClick and
 * performMapClick, which the program's host or a test calls.
 */
public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusListener;
	private View infoView;
	private boolean statusPending;

	private final Runnable statusRound = new Runnable() {
		@Override
		public void run() {
			statusPending = false;
			if (statusListener != null) {
				statusListener.onMapStatusChangeStart(status);
				statusListener.onMapStatusChange(status);
				statusListener.onMapStatusChangeFinish(status);
			}
		}
	};

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		if (!statusPending) {
			statusPending = true;
			handler.post(statusRound);
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	/** The "my location" dot is not drawn. */
	public void setMyLocationData(MyLocationData data) {
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.toMarker();
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
		mapView.invalidate();
	}

	MapStatus getMapStatus() {
		return status;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** A tap on the marker: returns what the marker click listener answers (false without one). */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** A tap on the map away from any marker. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** Puts the window's view on the MapView (centred), replacing the one shown. */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoView = window.view;
		if (infoView.getParent() != null) {
			((ViewGroup) infoView.getParent()).removeView(infoView);
		}
		mapView.addView(infoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (infoView != null) {
			mapView.removeView(infoView);
			infoView = null;
		}
	}

	void destroy() {
		handler.removeCallbacks(statusRound);
		statusPending = false;
		statusListener = null;
	}
}
