/*
 * Order node in the list tree holding course, count, order number, status, top-up code, total and
 * the validity range.
 */
package com.fenvatec.ksbao.bean;

/**
 * 订单（子节点为各个订单）
 */
public class TheOrder extends NamedList {
	private static final long serialVersionUID = 1L;

	private String course;
	private int number;
	private String orderNumber;
	/** "1" 为充值码已使用 */
	private String orderStatus;
	private String topUpCode;
	/**
	 * Kept as text like the other order fields, so any arithmetic on it must parse it first.
	 */
	private String total;
	private String startValidity;
	private String endValidity;

	public String getCourse() { return course; }
	public void setCourse(String course) { this.course = course; }
	/**
	 * number is the one non-text order field and can only be set.
	 */
	public void setNumber(int number) { this.number = number; }
	public String getOrderNumber() { return orderNumber; }
	public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
	public String getOrderStatus() { return orderStatus; }
	public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
	public String getTopUpCode() { return topUpCode; }
	public void setTopUpCode(String topUpCode) { this.topUpCode = topUpCode; }
	public String getTotal() { return total; }
	public void setTotal(String total) { this.total = total; }
	public String getStartValidity() { return startValidity; }
	public void setStartValidity(String startValidity) { this.startValidity = startValidity; }
	public String getEndValidity() { return endValidity; }
	public void setEndValidity(String endValidity) { this.endValidity = endValidity; }
}
