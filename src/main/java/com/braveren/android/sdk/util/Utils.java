/*
 * Helpers for channel payment. initParams fills the order form in a fixed key order with the app
 * key saved by PayManager.init. resetPayFlag clears the pay_flag preferences and then runs the
 * next step.
 */
package com.braveren.android.sdk.util;

import android.app.Activity;
import android.content.Context;

import com.braveren.android.sdk.net.RequestParams;
import com.braveren.android.sdk.ui.PayManager;

public class Utils {
	private static final String PAY_FLAG = "pay_flag";

	/**
	 * 下单参数：订单信息与游戏的 appkey
	 */
	public static RequestParams initParams(Activity act, RequestParams params, String channel, String payType,
			Float price, String productName, String orderId, String vArg) {
		// This stays null when PayManager.init has not been called.
		params.put("app_key", PayManager.getInstance().getAppKey());
		params.put("channel", channel);
		params.put("pay_type", payType);
		// A Float of 6 becomes "6.0", and a null price becomes "null".
		params.put("price", String.valueOf(price));
		params.put("product_name", productName);
		params.put("order_id", orderId);
		params.put("v_arg", vArg);
		return params;
	}

	/**
	 * 清除上次的支付标记后继续
	 */
	public static void resetPayFlag(Context context, Runnable callback) {
		// commit writes synchronously, so the callback runs on the caller's thread only after the
		// flag file is cleared.
		context.getSharedPreferences(PAY_FLAG, Context.MODE_PRIVATE).edit().clear().commit();
		callback.run();
	}
}
