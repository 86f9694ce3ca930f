/* Stand-in for the Baidu location SDK (com.baidu.location), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. A device stand-in: the position
 * is the one set by the system properties dhb.location.lat / dhb.location.lng (see Places.device()). */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * start() posts a fix to the registered listeners on the main looper, then again every scan span
 * (when it is at least 1000 ms) until stop().
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			Places.Place here = Places.device();
			BDLocation location = new BDLocation(here.lat, here.lng, 30f);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				// a listener may unregister another, or stop the client, while this loop runs
				if (started && listeners.contains(l)) {
					l.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}
}
