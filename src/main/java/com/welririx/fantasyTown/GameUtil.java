/*
 * Lazy singleton with device checks for the game: free external storage in whole megabytes, and
 * whether an active network is connected.
 */
package com.welririx.fantasyTown;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

public class GameUtil {
	private static GameUtil instance = null;

	public static GameUtil getInstance() {
		if (instance == null)
			instance = new GameUtil();
		return instance;
	}

	/**
	 * SD卡剩余空间(MB)
	 */
	public long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division floors: 1,572,864 bytes gives 1536 KB, then 1 MB.
		return sf.getAvailableBytes() / 1024 / 1024;
	}

	public boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which reports not connected.
		return info != null && info.isConnected();
	}
}
