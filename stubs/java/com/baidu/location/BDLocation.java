// Stand-in for the Baidu location SDK fix: read from the run's location setting
// (system property cityexpress.location = "lat,lng[,city[,district[,address[,province]]]]").
package com.baidu.location;

public class BDLocation {
    public static final int TypeNetWorkLocation = 161;

    static final String DEFAULT_LOCATION = "22.543099,114.057868,深圳市,福田区,深圳市福田区市民中心,广东省";

    private final double latitude, longitude;
    private final String city, district, address, province;

    BDLocation() {
        String[] p = System.getProperty("cityexpress.location", DEFAULT_LOCATION).split(",", 6);
        latitude = Double.parseDouble(p[0].trim());
        longitude = Double.parseDouble(p[1].trim());
        city = p.length > 2 ? p[2] : null;
        district = p.length > 3 ? p[3] : null;
        address = p.length > 4 ? p[4] : null;
        province = p.length > 5 ? p[5] : null;
    }

    /** 161: located through the network. */
    public int getLocType() {
        // Fixed in this stub; the SDK gives other types for GPS fixes and error codes when
        // locating fails.
        return TypeNetWorkLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return address;
    }
}
