// Stand-in for the 360 SDK's entry point: sign-in (function_code 1) answers an auth code for the account
// the run signs in (none: the player cancelled); pay (function_code 2) answers unpaid, unless a test sets it paid.
package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoopay.sdk.protocols.IDispatcherCallback;

public class Matrix {
    /** The 360 user id that the run signs in. */
    public static String account;
    private static boolean paid;

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        if (intent.getIntExtra("function_code", 0) == 1) {
            callback.onFinished(account == null ? "{\"error_code\":-1,\"error_msg\":\"cancelled\"}"
                    : "{\"error_code\":0,\"data\":{\"code\":\"" + account + "\"}}");
            return;
        }
        Log.i("Matrix", "pay " + intent.getStringExtra("amount") + " " + intent.getStringExtra("app_order_id"));
        callback.onFinished(paid ? "{\"error_code\":0}" : "{\"error_code\":1,\"error_msg\":\"支付未完成\"}");
    }
}
