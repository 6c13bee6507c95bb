/*
 * Turns a login result into an account. The auth code parsed from the result text is posted to the
 * partner login endpoint. A reply with code 1 has its refresh_token saved, and its userName,
 * userid and access_token become the shared account before loginSuccess. An empty code, a network
 * failure, a code other than 1 or an unreadable reply each end in loginFaile with a matching
 * message.
 */
package com.braveren.android.sdk.channel;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoopay.sdk.protocols.IDispatcherCallback;
import com.braveren.android.sdk.apinterface.UserAccount;
import com.braveren.android.sdk.net.Network;
import com.braveren.android.sdk.net.RequestParams;

import org.json.JSONObject;

// 登录回调：授权码交给合作方服务器，换回玩家账号与 token
class QihooLoginDispatcherCallback implements IDispatcherCallback {
	final QihooSdk qihooSdk;

	QihooLoginDispatcherCallback(QihooSdk qihooSdk) {
		this.qihooSdk = qihooSdk;
	}

	@Override
	public void onFinished(String data) {
		String authCode = qihooSdk.parseAuthCode(data);
		// isEmpty covers both null and "", so either ends the login before any request is sent.
		if (TextUtils.isEmpty(authCode)) {
			qihooSdk.loginCallBack.loginFaile("登录失败");
			return;
		}
		RequestParams postBody = new RequestParams();
		postBody.put("code", authCode);
		// new Handler() binds to the calling thread's Looper, so onFinished must run on a looper
		// thread, and the reply is handled back on that thread.
		Network.makeStringReq("http://api.example/sdk/partner/login.php", postBody, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 1) {
					qihooSdk.loginCallBack.loginFaile("网络错误，请稍后重试");
					return;
				}
				try {
					JSONObject response = new JSONObject(msg.obj.toString());
					if (response.getInt("code") != 1) {
						qihooSdk.loginCallBack.loginFaile(response.getString("msg"));
						return;
					}
					JSONObject user = response.getJSONObject("data");
					// The token is saved before the account is built, so a reply that lacks userid
					// still leaves the new token stored while the login fails.
					qihooSdk.saveToken(qihooSdk.context, user.getString("refresh_token"));
					qihooSdk.account = new UserAccount(user.getString("userName"), user.getInt("userid"),
							user.getString("access_token"));
				} catch (Exception e) {
					e.printStackTrace();
					qihooSdk.loginCallBack.loginFaile("登录失败，请稍后重试");
					return;
				}
				// This call sits outside the try, so an exception thrown by the game's own
				// loginSuccess is not turned into a login failure.
				qihooSdk.loginCallBack.loginSuccess(qihooSdk.account);
			}
		});
	}
}
