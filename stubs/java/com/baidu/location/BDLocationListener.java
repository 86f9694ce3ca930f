/* Stand-in for the Baidu location SDK (com.baidu.location), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
