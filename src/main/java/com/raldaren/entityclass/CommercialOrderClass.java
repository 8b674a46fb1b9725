/*
 * Holds one work order as plain string fields, filled and read through paired getters and setters
 * with no validation or conversion, so dates and IDs keep whatever text the caller supplied.
 */
package com.raldaren.entityclass;

/**
 * 工单信息
 * 
 */
public class CommercialOrderClass {
	/**
	 * Paired with commercialName below; both describe the party taking the order, while the order
	 * fields describe the order itself.
	 */
	private String commercialID;//接单人
	private String commercialName;

	private String orderID;
	/**
	 * Kept as a String, so no date format is enforced here; callers must agree on one.
	 */
	private String orderCreateDate;
	private String orderAddr;//工单地点
	private String orderType;//工单种类
	private String orderName;
	private String orderDescrip;

	public String getOrderDescrip() {
		return orderDescrip;
	}
	public void setOrderDescrip(String orderDescrip) {
		this.orderDescrip = orderDescrip;
	}


	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getOrderAddr() {
		return orderAddr;
	}
	public void setOrderAddr(String orderAddr) {
		this.orderAddr = orderAddr;
	}


	public String getCommercialID() {
		return commercialID;
	}

	public void setCommercialID(String commercialID) {
		this.commercialID = commercialID;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getCommercialName() {
		return commercialName;
	}

	public void setCommercialName(String commercialName) {
		this.commercialName = commercialName;
	}

	public String getOrderCreateDate() {
		return orderCreateDate;
	}

	public void setOrderCreateDate(String orderCreateDate) {
		this.orderCreateDate = orderCreateDate;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}
}
