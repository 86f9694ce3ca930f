/* Stand-in for the Baidu search SDK (com.baidu.mapapi.search), not served here: the Baidu SDK needs native
 * libraries that do not load on the JVM. Written from this app's callers; answers from the places data
 * in search.core.Places. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	private final AddressComponent addressDetail;

	/** A null detail is a search that found nothing (RESULT_NOT_FOUND). */
	public ReverseGeoCodeResult(AddressComponent addressDetail) {
		this.addressDetail = addressDetail;
		if (addressDetail == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
