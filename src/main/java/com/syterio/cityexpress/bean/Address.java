/*
 * A saved address as sent to and read from the server. The contact, place and detail fields have
 * getters and setters. The owning account, default flag and type have only setters, so the app
 * writes them and this class never reads them back.
 */
package com.syterio.cityexpress.bean;

import java.io.Serializable;

/**
 * 常用地址
 */
public class Address implements Serializable {
    private String id;
    private String contactUser;
    private String contactTel;
    private String province;
    private String city;
    private String region;
    private String detail;
    /**
     * The owning account, set before the address is sent.
     */
    private Account account;
    private boolean defaultAddress;
    /**
     * RECEIVER_ADDRESS is the only value defined.
     */
    private AddressType type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactUser() {
        return contactUser;
    }

    public void setContactUser(String contactUser) {
        this.contactUser = contactUser;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public void setType(AddressType type) {
        this.type = type;
    }
}
