/*
 * Draws one driving route from an AMap search result onto a map: start and end markers, a marker
 * per waypoint, and a single polyline. drawRoute walks every step of the DrivePath, collecting
 * each step's polyline points and traffic (TMC) segments. It then re-creates the markers and adds
 * either a multi-coloured traffic polyline built from the TMC segments or a plain single-coloured
 * one. The base class keeps the added markers and polylines, so clear, zoomToBounds and the
 * visibility setters act on what drawRoute left behind.
 */
package com.syterio.cityexpress.lbs;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.syterio.cityexpress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线覆盖物
 */
class DrivingRouteOverlay extends RouteOverlay {
    private DrivePath drivePath;//路线
    private List<LatLonPoint> throughPoints;//途经点位置
    private List<LatLng> routePoints; //路线坐标点
    private List<TMC> trafficTmcs; //路线的TMC路况

    private List<Marker> throughMarkers = new ArrayList<>();//途经点的Marker
    /**
     * Remembered so that waypoint markers created by a later drawRoute start with the last value
     * passed to setThroughVisible.
     */
    private boolean markersVisible = true;
    private Context context2;
    private boolean trafficEnabled = true; //绘制路况
    private PolylineOptions routeOptions;
    private PolylineOptions trafficOptions;

    /**
     * Returned by getRouteWidth in place of the base class's 18; drawRoute draws nothing when it
     * is 0.
     */
    private float routeWidth = 16f;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path,
                               LatLonPoint startPoint, LatLonPoint endPoint,
                               List<LatLonPoint> throughPoints) {
        super(context);
        this.context2 = context;
        // aMap, startPoint and endPoint are protected fields of RouteOverlay, where addMarkers and
        // getBounds read them.
        this.aMap = amap;
        this.drivePath = path;
        this.startPoint = LatLngConverter.toLatLng(startPoint);
        this.endPoint = LatLngConverter.toLatLng(endPoint);
        this.throughPoints = throughPoints;
    }


    @Override
    public float getRouteWidth() {
        return routeWidth;
    }

    /**
     * 自定义路线绘制部分
     */
    public void drawRoute() {
        // Runs before the guards, so even when drawRoute returns early, routeOptions holds a fresh
        // empty options object with the route colour and width 16.
        resetRouteOptions();
        try {
            if (aMap == null) {
                return;
            }
            // A width of 0 disables drawing altogether, and nothing is added to the map.
            if (routeWidth == 0) {
                return;
            }
            if (drivePath == null) {
                return;
            }
            // Both lists are rebuilt on every call; trafficTmcs feeds the traffic polyline below.
            routePoints = new ArrayList<LatLng>();
            trafficTmcs = new ArrayList<TMC>();
            List<DriveStep> drivePaths = drivePath.getSteps();
            // The plain line runs from the start point, through every step's polyline points in
            // step order, to the end point, so it joins the exact start and end markers to the
            // route geometry.
            routeOptions.add(startPoint);
            for (DriveStep step : drivePaths) {
                List<LatLonPoint> points = step.getPolyline();
                List<TMC> tmcs = step.getTMCs();
                trafficTmcs.addAll(tmcs);
                for (LatLonPoint latlonpoint : points) {
                    routeOptions.add(toLatLng(latlonpoint));
                    routePoints.add(toLatLng(latlonpoint));
                }
            }
            routeOptions.add(endPoint);
            // Old start, end and waypoint markers are removed first, so calling drawRoute again
            // replaces them rather than stacking duplicates; polylines added earlier stay until
            // clear is called.
            if (startMarker != null) {
                startMarker.remove();
                startMarker = null;
            }
            if (endMarker != null) {
                endMarker.remove();
                endMarker = null;
            }
            for (Marker marker : throughMarkers) {
                marker.remove();
            }
            throughMarkers.clear();
            addMarkers();
            addThroughMarkers();
            // The traffic line is used only when traffic drawing is on and at least one step
            // reported TMC data; otherwise the plain routeOptions line is drawn.
            if (trafficEnabled && trafficTmcs.size() > 0) {
                buildTrafficPolyline(trafficTmcs);
                drawTrafficRoute();
            } else {
                drawPlainRoute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void resetRouteOptions() {
        routeOptions = null;
        routeOptions = new PolylineOptions();
        routeOptions.color(getRouteColor()).width(getRouteWidth());
    }

    private void drawPlainRoute() {
        addPolyline(routeOptions);
    }

    private void drawTrafficRoute() {
        addPolyline(trafficOptions);
    }

    /**
     * Builds trafficOptions with one colour per segment between consecutive points, and leaves the
     * previous trafficOptions untouched when the map is null or tmcs is empty.
     */
    private void buildTrafficPolyline(List<TMC> tmcs) {
        if (aMap != null && tmcs != null && tmcs.size() > 0) {
            trafficOptions = null;
            trafficOptions = new PolylineOptions();
            trafficOptions.width(getRouteWidth());
            List<Integer> colorList = new ArrayList<Integer>();
            // The first segment, from the start point to the first TMC point, uses the plain route
            // colour.
            trafficOptions.add(startPoint);
            trafficOptions.add(LatLngConverter.toLatLng(tmcs.get(0).getPolyline().get(0)));
            colorList.add(getRouteColor());
            for (int j = 0; j < tmcs.size(); j++) {
                TMC segmentTrafficTmc = tmcs.get(j);
                int segmentColor = getStatusColor(segmentTrafficTmc.getStatus());
                List<LatLonPoint> tmcPolyline = segmentTrafficTmc.getPolyline();
                // Index 0 of each TMC polyline is skipped (the first TMC's index 0 was added
                // above), and each added point contributes the colour of the segment that ends at
                // it.
                for (int i = 1; i < tmcPolyline.size(); i++) {
                    trafficOptions.add(LatLngConverter.toLatLng(tmcPolyline.get(i)));
                    colorList.add(segmentColor);
                }
            }
            // Example: TMCs A=[a0,a1,a2] and B=[b0,b1] give points start,a0,a1,a2,b1,end (6
            // points) and colours route,A,A,B,route (5 colours), one per segment.
            trafficOptions.add(endPoint);
            colorList.add(getRouteColor());
            trafficOptions.colorValues(colorList);
        }
    }

    // 所有路况状态都使用同一颜色
    private int getStatusColor(String status) {
        return Color.parseColor("#3085FF");
    }

    /**
     * 把LatLonPoint对象转化为LatLng对象
     */
    public LatLng toLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(),
                latLonPoint.getLongitude());
    }

    @Override
    protected LatLngBounds getBounds() {
        // The camera box covers the start, end and waypoints only; route points lying outside them
        // are not included.
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(startPoint.latitude, startPoint.longitude));
        b.include(new LatLng(endPoint.latitude, endPoint.longitude));
        if (throughPoints != null && throughPoints.size() > 0) {
            for (int i = 0; i < throughPoints.size(); i++) {
                b.include(new LatLng(throughPoints.get(i).getLatitude(), throughPoints.get(i).getLongitude()));
            }
        }
        return b.build();
    }

    public void setThroughVisible(boolean visible) {
        try {
            // Stored before the markers are touched, so waypoints added by a later drawRoute start
            // with this visibility.
            markersVisible = visible;
            if (throughMarkers != null && throughMarkers.size() > 0) {
                for (int i = 0; i < throughMarkers.size(); i++) {
                    throughMarkers.get(i).setVisible(visible);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void addThroughMarkers() {
        if (this.throughPoints != null
                && this.throughPoints.size() > 0) {
            for (int i = 0; i < this.throughPoints.size(); i++) {
                LatLonPoint latLonPoint = this.throughPoints.get(i);
                // Null waypoints are skipped; each created marker is kept in throughMarkers so
                // that clear and setThroughVisible can reach it.
                if (latLonPoint != null) {
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(
                                    new LatLng(latLonPoint.getLatitude(),
                                            latLonPoint.getLongitude()))
                            .visible(markersVisible)
                            .icon(getThroughIcon())
                            .title("\u9014\u7ecf\u70b9"));
                    throughMarkers.add(marker);
                }
            }
        }
    }

    protected BitmapDescriptor getThroughIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.amap_through);
    }

    @Override
    public void clear() {
        try {
            // The base clear removes the start and end markers, the base marker list and every
            // polyline; waypoint markers are held only here, so they are removed and the list
            // emptied afterwards.
            super.clear();
            if (throughMarkers != null && throughMarkers.size() > 0) {
                for (int i = 0; i < throughMarkers.size(); i++) {
                    Marker marker = throughMarkers.get(i);//途经点的Marker
                    marker.remove();
                }
                throughMarkers.clear();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
