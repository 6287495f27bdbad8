// Stand-in for the AMap polyline options.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    int color;
    float width;
    List<Integer> colorValues;

    public PolylineOptions add(LatLng... points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions colorValues(List<Integer> colorValues) {
        this.colorValues = colorValues;
        return this;
    }
}
