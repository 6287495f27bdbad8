// Stand-in for the AMap point of interest (navigation start/end); the stand-in navigation reads nothing from it.
package com.amap.api.maps.model;

public class Poi {
    public Poi(String name, LatLng coordinate, String poiId) {
    }
}
