/*
 * Opens Nd payment for the given order with amount 0 and a new NdRechargeHandler as the listener,
 * so the result reaches the game through that handler's onComplete.
 */
package com.braveren.android.sdk.channel;

import android.app.Activity;

import com.nd.commplatform.NdCommplatform;
import com.braveren.android.sdk.apinterface.RechargeCallBack;

// 支付标记重置后，按该订单进入 91 支付界面，金额由玩家选择
class NdResetPayFlagCallback implements Runnable {
	final NdSdk ndSdk;
	final Activity act;
	final String productName;
	final String lngOrderID;
	final RechargeCallBack rechargeCallBack;

	NdResetPayFlagCallback(NdSdk ndSdk, Activity act, String channelName, String productName, String lngOrderID,
			String strVArg, RechargeCallBack rechargeCallBack) {
		this.ndSdk = ndSdk;
		this.act = act;
		this.productName = productName;
		this.lngOrderID = lngOrderID;
		this.rechargeCallBack = rechargeCallBack;
	}

	@Override
	public void run() {
		// A Handler is built here, so the thread that calls run needs a Looper.
		NdCommplatform.getInstance().ndPay(lngOrderID, productName, 0, act,
				new NdRechargeHandler(ndSdk, rechargeCallBack));
	}
}
