// Stand-in for the AMap location SDK: a fix read from the run's location setting
// (system property cityexpress.location = "lat,lng[,city[,district[,address[,province]]]]").
package com.amap.api.location;

public class AMapLocation {
    static final String DEFAULT_LOCATION = "22.543099,114.057868,深圳市,福田区,深圳市福田区市民中心,广东省";

    private final double latitude, longitude;
    private final String city, address;

    AMapLocation() {
        String[] p = System.getProperty("cityexpress.location", DEFAULT_LOCATION).split(",", 6);
        latitude = Double.parseDouble(p[0].trim());
        longitude = Double.parseDouble(p[1].trim());
        city = p.length > 2 ? p[2] : null;
        address = p.length > 4 ? p[4] : null;
    }

    /**
     * Always 0 in this stub, while the SDK gives a nonzero code when locating fails.
     */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    /** No POI/AOI data here. */
    public String getPoiName() {
        return null;
    }

    public String getAoiName() {
        return null;
    }
}
