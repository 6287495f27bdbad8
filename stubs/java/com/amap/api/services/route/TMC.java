// Stand-in for the AMap traffic segment (type only: the stand-in route search has no traffic data).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class TMC {
    public String getStatus() {
        return null;
    }

    public List<LatLonPoint> getPolyline() {
        return null;
    }
}
