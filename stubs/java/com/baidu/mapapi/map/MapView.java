/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. A renderer stand-in: it keeps
 * the map state and fires its listeners but draws no map: only a dot where each marker is. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/** A plain, map-coloured FrameLayout: a dot per marker around the map's centre, and the info window. */
public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEAE6DD);
		setWillNotDraw(false);
		dot.setColor(0xFFE53935);
	}

	/** 1 degree is 20 widths: the markers of a few kilometres around the centre fit on the view. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LatLng c = map.getMapStatus().target;
		float scale = getWidth() * 20f;
		for (Marker m : map.getMarkers()) {
			float x = getWidth() / 2f + (float) (m.getPosition().longitude - c.longitude) * scale;
			float y = getHeight() / 2f - (float) (m.getPosition().latitude - c.latitude) * scale;
			canvas.drawCircle(x, y, getWidth() / 40f, dot);
		}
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
