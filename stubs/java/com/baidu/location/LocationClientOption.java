/* Stand-in for the Baidu location SDK (com.baidu.location), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	/** No GPS here: the position always comes from the setting LocationClient reads. */
	public void setOpenGps(boolean openGps) {
	}

	/** Only one coordinate system is known here (the one the places data and the app use). */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes while started; below 1000 only one fix is given per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
