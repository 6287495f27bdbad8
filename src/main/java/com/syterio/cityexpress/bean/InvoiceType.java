/*
 * Invoice kinds, with one value, set on Invoice.type.
 */
package com.syterio.cityexpress.bean;

public enum InvoiceType {
    ELECTRON_INVOICE
}
