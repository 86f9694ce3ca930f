/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. A renderer stand-in: it keeps
 * the map state and fires its listeners but draws no map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A new centre and/or a new zoom level (null / NaN keeps the current one). */
public class MapStatusUpdate {

	private final LatLng target;
	private final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target, Float.isNaN(zoom) ? status.zoom : zoom);
	}
}
