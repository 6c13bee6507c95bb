/*
 * Adapts the Nd platform to SDKInterface. setInitBean must run before init, because init reads the
 * app id and key from initBean into a static NdAppInfo. login then logs out any session, fixes the
 * login screen orientation and hands that NdAppInfo to ndInit with an NdLoginInitListener. A
 * recharge with a zero price goes through Utils.resetPayFlag; any other price posts an order to
 * the partner pay endpoint, and NdRechargeHandler receives the reply.
 */
package com.braveren.android.sdk.channel;

import android.app.Activity;
import android.content.Context;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.braveren.android.sdk.apinterface.InitCallBack;
import com.braveren.android.sdk.apinterface.LoginCallBack;
import com.braveren.android.sdk.apinterface.LogoutCallBack;
import com.braveren.android.sdk.apinterface.RechargeCallBack;
import com.braveren.android.sdk.apinterface.UserAccount;
import com.braveren.android.sdk.entity.InitBean;
import com.braveren.android.sdk.entity.SDKInterface;
import com.braveren.android.sdk.net.Network;
import com.braveren.android.sdk.net.RequestParams;
import com.braveren.android.sdk.util.Utils;

public class NdSdk implements SDKInterface{
	NdToolBar toolBar;
	private InitBean initBean;
	Context context;
	UserAccount account;
	/**
	 * Static, so the settings from the most recent init call are what any instance's login passes
	 * to ndInit.
	 */
	private static NdAppInfo appInfo;	// 应用信息

	@Override
	public void init(Activity act, String appID, InitCallBack initCallBack,
			boolean isLandspace, int orientation) {
		this.context = act;
		// 获取应用信息
		appInfo = new NdAppInfo();
		appInfo.setCtx(context);
		// Integer.parseInt throws NumberFormatException if the configured app id is not a plain
		// decimal integer, and then initSuccess is never reached.
		appInfo.setAppId(Integer.parseInt(initBean.getAppid()));//步骤一，获取应用的id
		appInfo.setAppKey(initBean.getAppkey());//步骤一，获取应用appkey
		appInfo.setNdVersionCheckStatus(1);//步骤一，开启版本检查
		// Success is reported as soon as the settings are stored; the Nd platform itself is only
		// initialised later, inside login.
		initCallBack.initSuccess("初始化成功", "");
	}

	@Override
	public void login(Activity act, final LoginCallBack loginCallBack) {
		// Uses the context saved by init, so init must come before login; the act argument is not
		// used here.
		NdCommplatform.getInstance().ndLogout(1, context);
		// 设置登录界面的屏幕方向
		NdCommplatform.getInstance().ndSetScreenOrientation(4);
		// 登陆
		NdLoginInitListener ndInitListener = new NdLoginInitListener(this, loginCallBack);
		// The cast holds because init stored an Activity in context.
		NdCommplatform.getInstance().ndInit((Activity) context,appInfo,ndInitListener);
	}

	@Override
	public void logout(LogoutCallBack lcb) {
		lcb.logoutCallBack();
		// The tool bar is only recycled when it has been set; nothing in this class assigns it.
		if (toolBar != null)
			toolBar.recycle();
	}

	@Override
	public void enterBBS(Activity act) {
	}

	@Override
	public void enterUserCenter(Activity act, final LogoutCallBack logoutCallBack) {
	}

	@Override
	public void exitSDK() {
	}

	@Override
	public void recharge(Activity act, String channelName, String productName,
			String lngOrderID, String strVArg, RechargeCallBack rcb) {
		// Passing a price of 0 selects the resetPayFlag path in rechargeByQuota.
		rechargeByQuota(act, channelName, productName, lngOrderID, strVArg, 0f, rcb);
	}

	@Override
	public void rechargeByQuota(Activity act, String channelName,
			String productName, String lngOrderID, String strVArg,
			Float floRealPrice, final RechargeCallBack rcb) {
		// Unboxes the Float. A zero price, as sent by recharge, defers to Utils.resetPayFlag with
		// a callback that carries every order argument, and no request is posted here.
		if (floRealPrice == 0f) {
			Utils.resetPayFlag(context, new NdResetPayFlagCallback(this, act,
					channelName, productName, lngOrderID, strVArg, rcb));
			return;
		}
		RequestParams postBody = new RequestParams();
		// Utils.initParams fills in the order fields with the alipay pay type and returns the
		// params object that is then posted.
		postBody = Utils.initParams(act, postBody, channelName,
				"alipay", floRealPrice, productName, lngOrderID, strVArg);
		Network.makeStringReq("http://api.example/sdk/partner/init_pay.php",
				postBody, new NdRechargeHandler(this, rcb));
	}

	@Override
	public void sendServerStatics(Activity act, String serverName) {
	}

	@Override
	public void setInitBean(InitBean initBean) {
		this.initBean = initBean;
	}

	@Override
	public void exitGame(Context context) {
	}
}
