/*
 * Immutable player account built after a channel login, holding the name, numeric uid, session
 * token and the time it was created.
 */
package com.braveren.android.sdk.apinterface;

// 渠道登录后的玩家账号
public class UserAccount {
	private final String userName;
	private final int unixTime;
	private final int userUid;
	private final String session;

	public UserAccount(String userName, int userUid, String session) {
		this.userName = userName;
		// Dividing milliseconds by 1000 floors to whole Unix seconds, and the int cast holds that
		// value only while it fits in 31 bits.
		this.unixTime = (int) (System.currentTimeMillis() / 1000);
		this.userUid = userUid;
		this.session = session;
	}

	public String getUserName() {
		return userName;
	}

	public int getUnixTime() {
		return unixTime;
	}

	public int getUserUid() {
		return userUid;
	}

	public String getSession() {
		return session;
	}
}
