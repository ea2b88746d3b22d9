/*
 * Holds one purchase order and turns it, through toString, into the quoted key=value parameter
 * string sent to Alipay's mobile payment service. Only id, name, duration and money feed that
 * string; time, buyWay and activationCode are carried alongside it for other callers.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 6864976802549468970L;

	private String id;
	private String duration;
	private String time;
	private int buyWay;
	/**
	 * 显示在支付宝充值界面的标题
	 */
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getBuyWay() {
		return buyWay;
	}

	public void setBuyWay(int buyWay) {
		this.buyWay = buyWay;
	}

	private String money;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 兑换码实体
	 */
	private String activationCode;

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	@Override
	public String toString() {
		// Pairs are joined by & in a fixed order, each value wrapped in double quotes; money must
		// be set first because its currency sign is stripped here, so "￥30" becomes
		// total_fee="30".
		String orderInfo = "";
		orderInfo += "partner=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";
		orderInfo += "&";
		orderInfo += "seller=" + "\"" + "seller@shop.example" + "\"";
		orderInfo += "&";
		// The order id becomes the merchant trade number, so each order needs a distinct id.
		orderInfo += "out_trade_no=" + "\"" + id + "\"";
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + name + "\"";
		orderInfo += "&";
		// For name "VIP" and duration "30" the body is "VIP(30天)".
		orderInfo += "body=" + "\"" + name + "(" + duration + "天)" + "\"";
		orderInfo += "&";
		orderInfo += "total_fee=" + "\"" + getMoney().replaceAll("￥", "") + "\"";
		orderInfo += "&";
		orderInfo += "notify_url=" + "\"" + "http://203.0.113.1:8096/AlipayMobile/notify_url.aspx"
				+ "\"";
		orderInfo += "&";
		orderInfo += "service=\"mobile.securitypay.pay\"";
		orderInfo += "&";
		orderInfo += "payment_type=\"1\"";
		orderInfo += "&";
		orderInfo += "_input_charset=\"utf-8\"";
		orderInfo += "&";
		orderInfo += "it_b_pay=\"30m\"";
		return orderInfo;

	}
}
