/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. A renderer stand-in: it keeps
 * the map state and fires its listeners but draws no map. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain, map-coloured FrameLayout; it only shows the info window BaiduMap puts on it. */
public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEAE6DD);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Pending map-status callbacks are dropped. */
	public void onDestroy() {
		map.destroy();
	}
}
