/*
 * Singleton that the game calls, which picks a channel adapter at init. The manifest's sdk_channel
 * meta-data is appended to the channel package name and instantiated by reflection, given an
 * InitBean, and then initialized. Each later call forwards to that adapter, so an init must have
 * succeeded before login, logout, payment or user-center calls. Until then sdk is null.
 */
package com.braveren.android.sdk.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.braveren.android.sdk.apinterface.InitCallBack;
import com.braveren.android.sdk.apinterface.LoginCallBack;
import com.braveren.android.sdk.apinterface.LogoutCallBack;
import com.braveren.android.sdk.apinterface.RechargeCallBack;
import com.braveren.android.sdk.entity.InitBean;
import com.braveren.android.sdk.entity.SDKInterface;

// 游戏调用的入口，转给清单(meta-data sdk_channel)指定的渠道适配器
public class PayManager {
	private static PayManager instance;
	private SDKInterface sdk;
	private String appKey;
	private LogoutCallBack logoutCallBack;

	/**
	 * synchronized so that two first callers cannot each build an instance.
	 */
	public static synchronized PayManager getInstance() {
		if (instance == null)
			instance = new PayManager();
		return instance;
	}

	public String getAppKey() {
		return appKey;
	}

	public void init(Activity act, String appKey, InitCallBack initCallBack, boolean isLandspace, int orientation) {
		this.appKey = appKey;
		try {
			Bundle meta = act.getPackageManager().getApplicationInfo(act.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// For example, NdSdk loads com.braveren.android.sdk.channel.NdSdk. A missing class,
			// missing meta-data or a class that is not an SDKInterface lands in the catch, and sdk
			// keeps whatever adapter an earlier init set.
			sdk = (SDKInterface) Class.forName("com.braveren.android.sdk.channel." + meta.getString("sdk_channel"))
					.newInstance();
			// get plus String.valueOf accepts an sdk_appid that the manifest stores as a number,
			// and an absent key becomes the text null.
			sdk.setInitBean(new InitBean(String.valueOf(meta.get("sdk_appid")), meta.getString("sdk_appkey"),
					isLandspace ? 1 : 0, orientation));
		} catch (Exception e) {
			initCallBack.initFaile("初始化失败：" + e);
			return;
		}
		// The adapter's init runs outside the try, so its own exceptions are not reported as
		// 初始化失败.
		sdk.init(act, appKey, initCallBack, isLandspace, orientation);
	}

	public void setLogoutCallBackImp(LogoutCallBack logoutCallBack) {
		this.logoutCallBack = logoutCallBack;
	}

	public void login(Activity act, LoginCallBack loginCallBack) {
		sdk.login(act, loginCallBack);
	}

	public void logout(LogoutCallBack lcb) {
		sdk.logout(lcb);
	}

	public void rechargeByQuota(Activity act, String channelName, String productName, String lngOrderID,
			String strVArg, float price, RechargeCallBack rcb) {
		// The float is boxed to Float for the adapter.
		sdk.rechargeByQuota(act, channelName, productName, lngOrderID, strVArg, price, rcb);
	}

	public void sendServerStatics(Activity act, String serverName) {
		sdk.sendServerStatics(act, serverName);
	}

	public void enterUserCenter(Activity act, LogoutCallBack lcb) {
		sdk.enterUserCenter(act, lcb);
	}
}
