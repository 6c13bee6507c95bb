/*
 * Starts an Nd platform login once the platform's init listener fires. On login code 0 it shows
 * the toolbar, builds the account from the login uin and session id, stores both on the shared
 * NdSdk and reports success. Any other code reports 登录失败.
 */
package com.braveren.android.sdk.channel;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.braveren.android.sdk.apinterface.LoginCallBack;
import com.braveren.android.sdk.apinterface.UserAccount;

// 91 初始化完成后登录，登录成功显示工具条
class NdLoginInitListener implements NdCommplatform.NdListener {
	final NdSdk ndSdk;
	final LoginCallBack loginCallBack;

	NdLoginInitListener(NdSdk ndSdk, LoginCallBack loginCallBack) {
		this.ndSdk = ndSdk;
		this.loginCallBack = loginCallBack;
	}

	@Override
	public void onComplete(int code) {
		final NdCommplatform platform = NdCommplatform.getInstance();
		platform.ndLogin(ndSdk.context, new NdCommplatform.NdListener() {
			@Override
			public void onComplete(int code) {
				if (code != 0) {
					loginCallBack.loginFaile("登录失败");
					return;
				}
				ndSdk.toolBar = NdToolBar.create(ndSdk.context);
				ndSdk.toolBar.show();
				String uin = platform.getLoginUin();
				// The uin serves as both name and int uid, so "20001" gives uid 20001; a uin that
				// is not a decimal int makes parseInt throw before loginSuccess runs.
				ndSdk.account = new UserAccount(uin, Integer.parseInt(uin), platform.getSessionId());
				loginCallBack.loginSuccess(ndSdk.account);
			}
		});
	}
}
