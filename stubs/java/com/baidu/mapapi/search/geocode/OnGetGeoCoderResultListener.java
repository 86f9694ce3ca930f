/* Stand-in for the Baidu search SDK (com.baidu.mapapi.search), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers; answers from the places data
 * in search.core.Places. */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
