/* Stand-in for the Baidu search SDK (com.baidu.mapapi.search), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers; answers from the places data
 * in search.core.Places. */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
