// Stand-in for the AMap marker: its state, kept in the list of the map that added it.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final LatLng position;
    private final String title;
    private boolean visible;
    private boolean infoWindowShown;
    private final List<Marker> mapMarkers;

    /** Made by the stand-in AMap.addMarker. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        position = options.position;
        title = options.title;
        visible = options.visible;
        this.mapMarkers = mapMarkers;
    }

    public void remove() {
        mapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
