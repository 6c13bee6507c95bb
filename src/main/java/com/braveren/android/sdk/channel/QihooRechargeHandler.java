/*
 * Handles the reply to the pay-initialisation request posted by QihooSdk.rechargeByQuota, which
 * must have stored rechargeCallBack first. A message whose what is 1 carries a JSON body. Code 1
 * means its data becomes a PayBean, the refresh token is saved and the Qihoo pay screen is opened.
 * Any other code, a what of -1 or any other value, or any exception ends in rechargeFaile with a
 * message.
 */
package com.braveren.android.sdk.channel;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.qihoopay.insdk.matrix.Matrix;
import com.braveren.android.sdk.entity.PayBean;

import org.json.JSONObject;

// 充值回调
class QihooRechargeHandler extends Handler {
	final QihooSdk qihooSdk;
	
	QihooRechargeHandler(QihooSdk qihooSdk) {
		super();
		this.qihooSdk = qihooSdk;
	}

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		switch (msg.what) {
		case 1:
			try {
				JSONObject response = new JSONObject(msg.obj.toString());
				if (response.getInt("code") == 1) {
					String result = response.getString("data");
					PayBean p = new Gson().fromJson(result, PayBean.class);
					// The token is saved before the pay screen launches, so the next
					// rechargeByQuota posts the new one.
					qihooSdk.saveToken(qihooSdk.context, p.getRefresh_token());
					Intent intent = qihooSdk.createPayIntent(p,
							qihooSdk.initBean.getLandScape()==1,
							qihooSdk.initBean.getIsFixed() == 1);
					// Function code 2 selects payment on the same ContainerActivity that login
					// opens with code 1.
					intent.putExtra("function_code", 2);// 指定功能类型-支付
					intent.putExtra("login_bg_transparent", true);// 是否半透明背景
					Matrix.invokeActivity(qihooSdk.context, intent,
							qihooSdk.payDispatcherCallback);
				} else {
					qihooSdk.rechargeCallBack.rechargeFaile(response.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				qihooSdk.rechargeCallBack.rechargeFaile("支付失败，请稍后重试");
			}
			break;
		case -1:
			qihooSdk.rechargeCallBack.rechargeFaile("网络错误，请稍后重试");
			break;
		default:
			qihooSdk.rechargeCallBack.rechargeFaile("支付失败，请稍后重试");
			break;
		}
	}
}
