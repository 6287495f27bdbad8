/*
 * Holds one recharge order: its id, owning account, amount, order and finish times, a visibility
 * flag and its trade record. Identity rests on the id alone, which both equals and hashCode use.
 */
package com.syterio.cityexpress.bean;

import java.io.Serializable;

public class RechargeOrder implements Serializable {
	
	private String id;
	private Account account;
	private double money;
	private long orderDate;
	private long finishDate;
	/**
	 * New orders start visible, and only setVisible changes that.
	 */
	private boolean visible=true;
	private TradeRecord tradeRecord;
	
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public long getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(long orderDate) {
		this.orderDate = orderDate;
	}
	public long getFinishDate() {
		return finishDate;
	}
	public void setFinishDate(long finishDate) {
		this.finishDate = finishDate;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public TradeRecord getTradeRecord() {
		return tradeRecord;
	}
	public void setTradeRecord(TradeRecord tradeRecord) {
		this.tradeRecord = tradeRecord;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two orders match only when the other's id is non-null and equal to this id, so an order
		// with a null id equals nothing, not even itself.
		if(o != null && o instanceof RechargeOrder && ((RechargeOrder)o).getId() != null && ((RechargeOrder)o).getId().equals(id)){
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	

}
