/* Stand-in for the Baidu search SDK (com.baidu.mapapi.search), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers. */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
