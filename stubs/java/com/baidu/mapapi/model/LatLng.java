/* Stand-in for the Baidu map SDK (com.baidu.mapapi), not served here: the Baidu SDK needs native libraries
 * that do not load on the JVM. Written from this app's callers. */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
