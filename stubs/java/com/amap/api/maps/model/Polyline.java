// Stand-in for the AMap polyline: its points, kept in the list of the map that added it.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<LatLng> points;
    private final List<Polyline> mapPolylines;

    /** Made by the stand-in AMap.addPolyline. */
    public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
        points = new ArrayList<LatLng>(options.points);
        this.mapPolylines = mapPolylines;
    }

    public void remove() {
        mapPolylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
