/*
 * Wraps a single OrderModel under the field name content.
 */
package com.syterio.cityexpress.model.bean;

public class PushContent {
    public OrderModel content; // 订单
}
