/* Stand-in for the Baidu search SDK (com.baidu.mapapi.search), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers; answers from the places data
 * in search.core.Places. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private final LatLng location;

	/** A null location is a search that found nothing (RESULT_NOT_FOUND). */
	public GeoCodeResult(LatLng location) {
		this.location = location;
		if (location == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public LatLng getLocation() {
		return location;
	}
}
