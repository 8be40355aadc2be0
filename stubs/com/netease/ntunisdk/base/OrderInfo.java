// Stand-in for the UniSDK's order: not the real SDK. An order starts unchecked (status 0); only the
// SDK sets its result.
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
	private static final Map<String, String> products = new HashMap<String, String>();

	private String productId;
	private String orderId;
	private String orderDesc;
	private int orderStatus = 0;

	/** Registers a product the game sells: its name, price and how many units one purchase gives. */
	public static void regProduct(String productId, String name, float price, int unit) {
		products.put(productId, name + "|" + price + "|" + unit);
	}

	static boolean isRegistered(String productId) {
		return products.containsKey(productId);
	}

	public OrderInfo(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setCount(int count) {
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderEtc(String orderEtc) {
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderStatus() {
		return orderStatus;
	}
}
