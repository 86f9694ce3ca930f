/* Stand-in for the Baidu map SDK (com.baidu.mapapi), not served here: the Baidu SDK needs native libraries
 * that do not load on the JVM. Written from this app's callers. */
package com.baidu.mapapi;

import android.content.Context;

/** The stand-ins need no set-up: there are no native libraries or keys to load. */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
