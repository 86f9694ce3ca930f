/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. A renderer stand-in: it keeps
 * the map state and fires its listeners but draws no map. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
