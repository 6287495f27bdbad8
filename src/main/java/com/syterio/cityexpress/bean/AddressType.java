/*
 * Kind of saved address, set on Address.type, with a single value.
 */
package com.syterio.cityexpress.bean;

public enum AddressType {
    RECEIVER_ADDRESS
}
