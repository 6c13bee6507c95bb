/*
 * Order data from the server's order reply, filled by Gson. Gson matches JSON keys to these field
 * names by reflection, so the names must stay as the keys are spelled, such as access_token. Keys
 * missing from the reply leave a field null, or 0 for money.
 */
package com.braveren.android.sdk.entity;

// init_pay.php 返回的订单(data)
public class PayBean {
	private String access_token;
	private String userid;
	/**
	 * Because this is an int, a fractional money value such as 6.5 makes fromJson throw.
	 */
	private int money;
	private String rate;
	private String productName;
	private String productId;
	private String notifyUrl;
	private String gameName;
	private String userName;
	private String orderid;
	private String refresh_token;

	public String getAccess_token() {
		return access_token;
	}

	public String getUserid() {
		return userid;
	}

	public int getMoney() {
		return money;
	}

	public String getRate() {
		return rate;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductId() {
		return productId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getGameName() {
		return gameName;
	}

	public String getUserName() {
		return userName;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getRefresh_token() {
		return refresh_token;
	}
}
