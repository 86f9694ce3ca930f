/*
 * Answers every marker click on the Baidu map with false and does nothing else.
 */
package com.jh.dhb.baidumap.listeners;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

public class MyMarkerClickListener implements BaiduMap.OnMarkerClickListener {
	
	@Override
	public boolean onMarkerClick(Marker marker) {
        return false;
	}

}
