/*
 * One trade record of an order, filled by Gson and exposing only its status.
 */
package com.syterio.cityexpress.bean;

import com.syterio.cityexpress.enums.TradeRecordStatus;

import java.io.Serializable;

/**
 * 订单的交易记录
 */
public class TradeRecord implements Serializable {
    private TradeRecordStatus status;

    public TradeRecordStatus getStatus() {
        return status;
    }
}
