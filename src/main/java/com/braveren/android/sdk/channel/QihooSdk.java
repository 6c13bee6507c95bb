/*
 * Adapts the Qihoo platform to SDKInterface. It keeps the context from init, the initBean from
 * setInitBean, and the current login and recharge callbacks in package-visible fields that
 * QihooLoginDispatcherCallback and QihooRechargeHandler read. Login opens ContainerActivity
 * through Matrix with function code 1 and asks for a code response; parseAuthCode pulls that code
 * out of a login reply. Recharge posts an order, including the saved refresh token, to the partner
 * pay endpoint. The handler then saves the new token and opens the pay screen built by
 * createPayIntent.
 */
package com.braveren.android.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.qihoopay.sdk.protocols.IDispatcherCallback;
import com.braveren.android.sdk.apinterface.InitCallBack;
import com.braveren.android.sdk.apinterface.LoginCallBack;
import com.braveren.android.sdk.apinterface.LogoutCallBack;
import com.braveren.android.sdk.apinterface.RechargeCallBack;
import com.braveren.android.sdk.apinterface.UserAccount;
import com.braveren.android.sdk.entity.InitBean;
import com.braveren.android.sdk.entity.PayBean;
import com.braveren.android.sdk.entity.SDKInterface;
import com.braveren.android.sdk.net.Network;
import com.braveren.android.sdk.net.RequestParams;
import com.braveren.android.sdk.util.StringCodec;
import com.braveren.android.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooSdk implements SDKInterface {
	Context context;
	LoginCallBack loginCallBack;
	RechargeCallBack rechargeCallBack;
	/**
	 * SharedPreferences file and key, in private mode, under which the encoded refresh token is
	 * kept.
	 */
	private final String prefsName = "prefs";
	private final String tokenKey = "token";
	InitBean initBean;
	UserAccount account;

	@Override
	public void init(Activity act, String appID, InitCallBack initCallBack,
			boolean isLandspace, int orientation) {
		// This context is used by every later Matrix call and by token storage; initSuccess is
		// reported at once with no platform call.
		this.context = act;
		initCallBack.initSuccess("初始化成功", "");
	}

	@Override
	public void login(Activity act, LoginCallBack lcb) {
		this.loginCallBack = lcb;
		// setInitBean must have run first. A landScape value of 1 asks for a landscape screen, and
		// login always passes true for the transparent background.
		Intent intent = createLoginIntent(initBean.getLandScape()==1, true);
		Matrix.invokeActivity(context, intent, loginDispatcherCallback);
	}

	/**
	 * Built with each instance and bound to it, so the login result reaches this object's
	 * loginCallBack.
	 */
	private IDispatcherCallback loginDispatcherCallback = new QihooLoginDispatcherCallback(this);

	@Override
	public void logout(LogoutCallBack lcb) {
		lcb.logoutCallBack();
	}

	@Override
	public void enterUserCenter(Activity act, LogoutCallBack lcb) {
	}

	@Override
	public void enterBBS(Activity act) {
	}

	@Override
	public void exitSDK() {
	}

	@Override
	public void recharge(Activity act, String channelName, String productName,
			String lngOrderID, String strVArg, RechargeCallBack rcb) {
		rechargeByQuota(act, channelName, productName, lngOrderID, strVArg,
				0f, rcb);
	}

	@Override
	public void rechargeByQuota(Activity act, String channelName,
			String productName, String lngOrderID, String strVArg,
			Float floRealPrice, RechargeCallBack rcb) {
		// Kept in a field because QihooRechargeHandler reports failures through it after the
		// request returns.
		this.rechargeCallBack = rcb;

		RequestParams postBody = new RequestParams();
		postBody = Utils.initParams(act, postBody, channelName, "alipay",
				floRealPrice, productName, lngOrderID, strVArg);
		// Sends the token saved after an earlier pay reply; before any is saved, the empty default
		// is what goes through StringCodec.decode.
		postBody.put("refresh_token", getToken(context));// 将token写入
		Network.makeStringReq("http://api.example/sdk/partner/init_pay.php",
				postBody, new QihooRechargeHandler(this));
	}

	@Override
	public void sendServerStatics(Activity act, String serverName) {
	}

	private Intent createLoginIntent(boolean isLandspace, boolean isFixed) {
		Bundle configs = new Bundle();
		configs.putBoolean("screen_orientation", isLandspace);
		// The isFixed argument, not a separate flag, decides the transparent background.
		configs.putBoolean("login_bg_transparent", isFixed);// 是否半透明背景
		configs.putString("response_type", "code");// 指定登录接口返回类型
		configs.putInt("function_code", 1);// 指定功能类型-登录

		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(configs);
		return intent;
	}

	/**
	 * Returns the data.code field when error_code is 0 or absent, since optInt defaults to 0. For
	 * example {"error_code":0,"data":{"code":"abc"}} gives abc. Empty input or unparseable JSON
	 * yields an empty string.
	 */
	String parseAuthCode(String data) {
		String authCode = "";
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errorCode = json.optInt("error_code");
				if (errorCode == 0) {
					JSONObject dataObj = json.optJSONObject("data");
					authCode = dataObj.optString("code");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return authCode;
	}

	private String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		String t = sp.getString(tokenKey, "");
		return StringCodec.decode(t);
	}

	/**
	 * saveToken writes through StringCodec.encode and getToken reads back through
	 * StringCodec.decode, so both must keep using the same pair.
	 */
	void saveToken(Context context, String token) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(tokenKey, StringCodec.encode(token));
		// commit writes synchronously, so the token is stored before the caller goes on to open
		// the pay screen.
		editor.commit();
	}

	/**
	 * Bound to this instance in the same way as the login callback; QihooRechargeHandler passes it
	 * to Matrix.
	 */
	protected IDispatcherCallback payDispatcherCallback = new QihooPayDispatcherCallback(this);

	protected Intent createPayIntent(PayBean payBean,
			boolean isLandspace, boolean isFixed) {
		Bundle configs = new Bundle();
		configs.putBoolean("screen_orientation", isLandspace);// 设置横竖版支付界面
		configs.putString("access_token",
				payBean.getAccess_token());
		configs.putString("qihoo_user_id",
				payBean.getUserid());
		// Sends money multiplied by 100, so a money of 6 yields 600, written as text by
		// String.valueOf.
		configs.putString("amount",
				String.valueOf(payBean.getMoney() * 100));
		configs.putString("rate",
				payBean.getRate());
		configs.putString("product_name",
				payBean.getProductName());
		configs.putString("product_id",
				payBean.getProductId());
		configs.putString("notify_uri",
				payBean.getNotifyUrl());
		configs.putString("app_name",
				payBean.getGameName());
		configs.putString("app_user_name",
				payBean.getUserName());
		// The Qihoo user id is sent both as qihoo_user_id and as app_user_id.
		configs.putString("app_user_id",
				payBean.getUserid());
		configs.putString("app_order_id",
				payBean.getOrderid());

		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(configs);
		return intent;
	}

	@Override
	public void setInitBean(InitBean initBean) {
		this.initBean = initBean;
	}

	@Override
	public void exitGame(Context context) {
	}
}
