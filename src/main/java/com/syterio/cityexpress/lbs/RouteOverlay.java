/*
 * Base map overlay for one route: it holds the AMap, the start and end points and their markers,
 * and lists of the markers and polylines it has put on the map. Subclasses set aMap and the
 * points, then call addMarkers and addPolyline while drawing. Every polyline added through
 * addPolyline is remembered so that clear can take it off the map again. zoomToBounds fits the
 * camera to getBounds, which subclasses can widen, and the colour, width, icon and title getters
 * are the styling hooks.
 */
package com.syterio.cityexpress.lbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.syterio.cityexpress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示一条线路结果的覆盖物
 */
class RouteOverlay {

    protected AMap aMap;//AMap地图对象
    protected List<Marker> markers = new ArrayList<Marker>();//Marker的集合
    private Context context;
    protected List<Polyline> polylines = new ArrayList<Polyline>();//保存Polyline的集合
    private Bitmap cachedBitmap1;
    private Bitmap cachedBitmap2;
    private Bitmap cachedBitmap3;
    private Bitmap cachedBitmap4;
    private Bitmap cachedBitmap5;
    protected Marker startMarker;
    protected Marker endMarker;
    protected boolean visible = true;//扎标是否显示
    protected LatLng startPoint;//开始点
    protected LatLng endPoint;//结束点

    RouteOverlay(Context context) {
        this.context = context;
    }

    //删除所有的Polyline和Marker
    public void clear() {
        // Map objects are removed, but the marker fields and the lists keep their references.
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline line : polylines) {
            line.remove();
        }
        recycleBitmaps();
    }

    /**
     * Each bitmap is recycled once and then nulled, so calling clear twice does not recycle the
     * same bitmap again.
     */
    private void recycleBitmaps() {
        if (cachedBitmap1 != null) {
            cachedBitmap1.recycle();
            cachedBitmap1 = null;
        }
        if (cachedBitmap2 != null) {
            cachedBitmap2.recycle();
            cachedBitmap2 = null;
        }
        if (cachedBitmap3 != null) {
            cachedBitmap3.recycle();
            cachedBitmap3 = null;
        }
        if (cachedBitmap4 != null) {
            cachedBitmap4.recycle();
            cachedBitmap4 = null;
        }
        if (cachedBitmap5 != null) {
            cachedBitmap5.recycle();
            cachedBitmap5 = null;
        }
    }

    protected BitmapDescriptor getStartIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.amap_start);
    }

    protected BitmapDescriptor getEndIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.amap_end);
    }

    /**
     * Needs aMap, startPoint and endPoint to be set, and a null aMap throws here. Each call
     * creates new markers and overwrites the fields, so callers remove any previous start and end
     * markers first, as DrivingRouteOverlay.drawRoute does.
     */
    protected void addMarkers() {
        startMarker = aMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .icon(getStartIcon())
                .title(getTitle(true)));

        endMarker = aMap.addMarker(new MarkerOptions()
                .position(endPoint)
                .icon(getEndIcon())
                .title(getTitle(false)));
    }

    protected String getTitle(boolean isStart) {
        return isStart ? "\u8d77\u70b9" : "\u7ec8\u70b9";
    }

    /**
     * Only startPoint and aMap are checked; a null endPoint or any other failure in getBounds or
     * the camera call is caught and printed. 50 is the padding around the box, in pixels.
     */
    public void zoomToBounds() {
        if (startPoint != null && aMap != null) {
            try {
                LatLngBounds bounds = getBounds();
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The default box spans only the start and end points; DrivingRouteOverlay overrides it to add
     * waypoints.
     */
    protected LatLngBounds getBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(startPoint.latitude, startPoint.longitude));
        b.include(new LatLng(endPoint.latitude, endPoint.longitude));
        return b.build();
    }

    /**
     * Affects only markers in the markers list; the start and end markers and the polylines keep
     * their visibility.
     */
    public void setVisible2(boolean visible) {
        try {
            this.visible = visible;
            if (markers != null && markers.size() > 0) {
                for (int i = 0; i < markers.size(); i++) {
                    Marker marker = markers.get(i);
                    marker.setVisible(visible);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null options are ignored, and only polylines the map actually returned are tracked for
     * clear.
     */
    protected void addPolyline(PolylineOptions options) {
        if (options == null) {
            return;
        }
        Polyline polyline = aMap.addPolyline(options);
        if (polyline != null) {
            polylines.add(polyline);
        }
    }

    /**
     * The default colour for the plain line and for the start and end of the traffic line;
     * DrivingRouteOverlay keeps it and overrides only the width, to 16.
     */
    protected int getRouteColor() {
        return Color.parseColor("#3085FF");
    }

    protected float getRouteWidth() {
        return 18f;
    }
}
