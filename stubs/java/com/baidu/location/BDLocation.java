/* Stand-in for the Baidu location SDK (com.baidu.location), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. */
package com.baidu.location;

/** One position fix, as LocationClient reports it. */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	public BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}
}
