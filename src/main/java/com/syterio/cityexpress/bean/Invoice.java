/*
 * An invoice request tied to an order and the applying account. Unlike most beans here it is not
 * Serializable, so it cannot be put in an Intent as it is. The customer, proposer and type fields
 * have only setters. The date is a long timestamp.
 */
package com.syterio.cityexpress.bean;

public class Invoice {
    private String business;
    private String code;
    private String number;
    private String customer;
    private Order order;
    /**
     * The account applying for the invoice.
     */
    private Account proposer;
    private long date;
    private InvoiceType type;

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setProposer(Account proposer) {
        this.proposer = proposer;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setType(InvoiceType type) {
        this.type = type;
    }
}
