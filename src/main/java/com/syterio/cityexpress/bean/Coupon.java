/*
 * Coupon data with getters only, so Gson fills it from server JSON.
 */
package com.syterio.cityexpress.bean;

import java.io.Serializable;

public class Coupon implements Serializable {
    private double money;
    /**
     * The start and expiry dates are longs, not formatted strings.
     */
    private long startDate;
    private long overdueDate;

    public double getMoney() {
        return money;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getOverdueDate() {
        return overdueDate;
    }
}
