/*
 * Serializable set of image URL strings for an order, plus an id: up to three goods photos, two
 * handover-sheet photos and two waybill photos. It has no logic. Order holds one in its
 * orderImages field, and callers fill or read each slot through plain getters and setters.
 */
package com.syterio.cityexpress.bean;

import java.io.Serializable;

public class OrderImages implements Serializable{

    /**
     * Identifier of this image set, held apart from the order's own id.
     */
    private String id;

    //物品图片1、2、3
    private String image_one_url;
    /**
     * Each slot is independent and may be null; nothing requires a lower-numbered slot to be
     * filled before a higher one.
     */
    private String image_two_url;
    private String image_three_url;

    //交接单图片1、2
    private String order_image_url1;
    private String order_image_url2;

    //面单图片1、2
    private String courier_image_url1;
    private String courier_image_url2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_one_url() {
        return image_one_url;
    }

    public void setImage_one_url(String image_one_url) {
        this.image_one_url = image_one_url;
    }

    public String getImage_three_url() {
        return image_three_url;
    }

    public void setImage_three_url(String image_three_url) {
        this.image_three_url = image_three_url;
    }

    public String getImage_two_url() {
        return image_two_url;
    }

    public void setImage_two_url(String image_two_url) {
        this.image_two_url = image_two_url;
    }

    public String getOrder_image_url1() {
        return order_image_url1;
    }

    public void setOrder_image_url1(String order_image_url1) {
        this.order_image_url1 = order_image_url1;
    }

    public String getOrder_image_url2() {
        return order_image_url2;
    }

    public void setOrder_image_url2(String order_image_url2) {
        this.order_image_url2 = order_image_url2;
    }

    public String getCourier_image_url1() {
        return courier_image_url1;
    }

    public void setCourier_image_url1(String courier_image_url1) {
        this.courier_image_url1 = courier_image_url1;
    }

    public String getCourier_image_url2() {
        return courier_image_url2;
    }

    public void setCourier_image_url2(String courier_image_url2) {
        this.courier_image_url2 = courier_image_url2;
    }
}
