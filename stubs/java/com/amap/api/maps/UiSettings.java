// Stand-in for the AMap map UI settings (no map is drawn, so nothing to change).
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setLogoBottomMargin(int margin) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
