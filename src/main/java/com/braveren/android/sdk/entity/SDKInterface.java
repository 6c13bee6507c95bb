/*
 * Contract that each channel adapter implements. PayManager creates one by reflection, so an
 * implementation needs a public no-argument constructor, and PayManager calls setInitBean on it
 * before init.
 */
package com.braveren.android.sdk.entity;

import android.app.Activity;
import android.content.Context;

import com.braveren.android.sdk.apinterface.InitCallBack;
import com.braveren.android.sdk.apinterface.LoginCallBack;
import com.braveren.android.sdk.apinterface.LogoutCallBack;
import com.braveren.android.sdk.apinterface.RechargeCallBack;

// 渠道适配器：每个渠道 SDK 一个实现
public interface SDKInterface {
	void init(Activity act, String appID, InitCallBack initCallBack, boolean isLandspace, int orientation);

	void login(Activity act, LoginCallBack loginCallBack);

	void logout(LogoutCallBack lcb);

	void enterBBS(Activity act);

	void enterUserCenter(Activity act, LogoutCallBack logoutCallBack);

	void exitSDK();

	void recharge(Activity act, String channelName, String productName, String lngOrderID, String strVArg,
			RechargeCallBack rcb);

	/**
	 * Takes a fixed real price, where recharge takes none.
	 */
	void rechargeByQuota(Activity act, String channelName, String productName, String lngOrderID,
			String strVArg, Float floRealPrice, RechargeCallBack rcb);

	void sendServerStatics(Activity act, String serverName);

	void setInitBean(InitBean initBean);

	void exitGame(Context context);
}
