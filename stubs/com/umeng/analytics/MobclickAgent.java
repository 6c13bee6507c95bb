// Stand-in for Umeng analytics: logs each call under the tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, String label) {
        Log.i("MobclickAgent", "onEvent " + eventId + " " + label);
    }

    public static void onResume(Context context) {
        Log.i("MobclickAgent", "onResume");
    }

    public static void onPause(Context context) {
        Log.i("MobclickAgent", "onPause");
    }
}
