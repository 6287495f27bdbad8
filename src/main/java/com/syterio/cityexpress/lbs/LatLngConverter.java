/*
 * Converts a search-service LatLonPoint into a map LatLng with the same latitude and longitude.
 */
package com.syterio.cityexpress.lbs;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

class LatLngConverter {
	public static LatLng toLatLng(LatLonPoint llp) {
		return new LatLng(llp.getLatitude(), llp.getLongitude());
	}
}
