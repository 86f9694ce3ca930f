/* Stand-in for the CIM push client (com.farsunset.cim.client), not served by any registry: written from this app's callers. */
package com.farsunset.cim.client.android;

import java.util.ArrayList;

/** The listeners the receiver hands each event to, newest first. Used on the main thread. */
public class CIMListenerManager {
	private static final ArrayList<CIMEventListener> listeners = new ArrayList<CIMEventListener>();

	public static void registerMessageListener(CIMEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(0, listener);
		}
	}

	public static void removeMessageListener(CIMEventListener listener) {
		listeners.remove(listener);
	}

	public static ArrayList<CIMEventListener> getCIMListeners() {
		return listeners;
	}
}
