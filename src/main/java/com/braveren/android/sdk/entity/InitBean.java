/*
 * Immutable channel settings handed to an adapter: the app id and key, landScape as 1 or 0, and
 * isFixed holding the orientation value, as PayManager.init builds them.
 */
package com.braveren.android.sdk.entity;

// 渠道的应用 id、appkey 与屏幕设置
public class InitBean {
	private final String appid;
	private final String appkey;
	private final int landScape;
	private final int isFixed;

	public InitBean(String appid, String appkey, int landScape, int isFixed) {
		this.appid = appid;
		this.appkey = appkey;
		this.landScape = landScape;
		this.isFixed = isFixed;
	}

	public String getAppid() {
		return appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public int getLandScape() {
		return landScape;
	}

	public int getIsFixed() {
		return isFixed;
	}
}
