/*
 * Reads the pay result text as JSON. error_code 0 reports success with the shared account. Any
 * other code reports error_msg, or 支付失败 when that key is absent. Text without a readable
 * error_code reports 支付失败，请稍后重试.
 */
package com.braveren.android.sdk.channel;

import com.qihoopay.sdk.protocols.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

// 支付回调：error_code 为 0 即支付成功
class QihooPayDispatcherCallback implements IDispatcherCallback {
	final QihooSdk qihooSdk;

	QihooPayDispatcherCallback(QihooSdk qihooSdk) {
		this.qihooSdk = qihooSdk;
	}

	@Override
	public void onFinished(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if (json.getInt("error_code") == 0) {
				qihooSdk.rechargeCallBack.rechargeSuccess(qihooSdk.account);
			} else {
				qihooSdk.rechargeCallBack.rechargeFaile(json.optString("error_msg", "支付失败"));
			}
		} catch (JSONException e) {
			qihooSdk.rechargeCallBack.rechargeFaile("支付失败，请稍后重试");
		}
	}
}
