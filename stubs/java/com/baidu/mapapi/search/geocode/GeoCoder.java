/* Stand-in for the Baidu search SDK (com.baidu.mapapi.search), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers; answers from the places data
 * in search.core.Places. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

/**
 * geocode: the place of the option's city whose name is the address, else the first whose name or
 * address contains it (or whose name the address contains). reverseGeoCode: the nearest place.
 * Results are posted to the listener on the main looper; none arrive after destroy().
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		String a = option.address == null ? "" : option.address.trim();
		Places.Place found = null;
		for (int pass = 0; pass < 2 && found == null && a.length() > 0; pass++) {
			for (Places.Place p : Places.all()) {
				if (Places.inCity(p, option.city) && (pass == 0 ? p.name.equals(a)
						: p.name.contains(a) || a.contains(p.name) || p.address().contains(a))) {
					found = p;
					break;
				}
			}
		}
		final GeoCodeResult result = new GeoCodeResult(found == null ? null : new LatLng(found.lat, found.lng));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		ReverseGeoCodeResult.AddressComponent detail = null;
		if (option.location != null) {
			Places.Place p = Places.nearest(option.location.latitude, option.location.longitude);
			detail = new ReverseGeoCodeResult.AddressComponent();
			detail.province = p.province;
			detail.city = p.city;
			detail.district = p.district;
			detail.street = p.street;
			detail.streetNumber = p.number;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(detail);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
