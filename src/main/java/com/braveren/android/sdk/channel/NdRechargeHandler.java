/*
 * Carries one Nd purchase from the order reply to the pay result. It first receives the order
 * request's reply as a Handler message. On what 1 and code 1 it parses the data into a PayBean and
 * opens ndPay with itself as the listener, and onComplete then reports success with the shared
 * account or 充值失败. Any other what or code, or a parse error, ends in rechargeFaile.
 */
package com.braveren.android.sdk.channel;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.nd.commplatform.NdCommplatform;
import com.braveren.android.sdk.apinterface.RechargeCallBack;
import com.braveren.android.sdk.entity.PayBean;

import org.json.JSONObject;

// 充值回调：下单成功后进入 91 支付，支付结果交给游戏
class NdRechargeHandler extends Handler implements NdCommplatform.NdListener {
	final NdSdk ndSdk;
	final RechargeCallBack rechargeCallBack;

	NdRechargeHandler(NdSdk ndSdk, RechargeCallBack rechargeCallBack) {
		super();
		this.ndSdk = ndSdk;
		this.rechargeCallBack = rechargeCallBack;
	}

	@Override
	public void dispatchMessage(Message msg) {
		// The superclass call runs handleMessage first; the reply is then handled here.
		super.dispatchMessage(msg);
		if (msg.what != 1) {
			rechargeCallBack.rechargeFaile("网络错误，请稍后重试");
			return;
		}
		try {
			JSONObject response = new JSONObject(msg.obj.toString());
			if (response.getInt("code") == 1) {
				// getString also returns a nested object as its JSON text, so Gson gets parseable
				// text either way.
				PayBean p = new Gson().fromJson(response.getString("data"), PayBean.class);
				NdCommplatform.getInstance().ndPay(p.getOrderid(), p.getProductName(), p.getMoney(),
						ndSdk.context, this);
			} else {
				rechargeCallBack.rechargeFaile(response.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			rechargeCallBack.rechargeFaile("支付失败，请稍后重试");
		}
	}

	@Override
	public void onComplete(int code) {
		if (code == 0)
			rechargeCallBack.rechargeSuccess(ndSdk.account);
		else
			rechargeCallBack.rechargeFaile("充值失败");
	}
}
