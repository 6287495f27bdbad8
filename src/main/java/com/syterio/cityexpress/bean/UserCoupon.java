/*
 * A coupon held by the user, with getters only. available says whether it can be used now.
 */
package com.syterio.cityexpress.bean;

import java.io.Serializable;

public class UserCoupon implements Serializable {
    private String id;
    private Coupon coupon;
    private boolean available;

    public String getId() {
        return id;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public boolean isAvailable() {
        return available;
    }
}
