// Stand-in for Umeng's update service. With no update server here, update() answers "no update"; the agent
// keeps the listeners the game sets, so that a run can give them the answers the service would.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

public class UmengUpdateAgent {
    public static UmengUpdateListener updateListener;
    public static UmengDialogButtonListener dialogListener;
    public static UmengDownloadListener downloadListener;

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (updateListener != null)
                updateListener.onUpdateReturned(UpdateStatus.No, null);
        });
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    /** The update's apk in the app's cache folder once downloaded, else null. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        File file = new File(context.getCacheDir(), response.version + ".apk");
        return file.exists() ? file : null;
    }
}
