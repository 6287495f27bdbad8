/*
 * A chosen start or end point: address parts, display strings and coordinates. Serializable so it
 * can be passed between screens. The coordinates have only setters and stay 0 until they are set.
 */
package com.syterio.cityexpress.bean;

import java.io.Serializable;

/**
 * 选择的起点或终点地址
 */
public class LocationBean implements Serializable {
    private String province;
    private String city;
    private String region;
    private String address;
    private String fullAdresss;
    private double lat;
    private double lng;

    public LocationBean() {
    }

    /**
     * Copies every field, so later setters on either object do not affect the other. The strings
     * are immutable and the coordinates are primitives.
     */
    public LocationBean(LocationBean bean) {
        this.province = bean.province;
        this.city = bean.city;
        this.region = bean.region;
        this.address = bean.address;
        this.fullAdresss = bean.fullAdresss;
        this.lat = bean.lat;
        this.lng = bean.lng;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFullAdresss() {
        return fullAdresss;
    }

    public void setFullAdresss(String fullAdresss) {
        this.fullAdresss = fullAdresss;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
