// Stand-in for the 91 SDK's platform: init is done at once; sign-in signs in the account the run gives
// (none: the player cancelled); pay answers unpaid, unless a test sets it paid.
package com.nd.commplatform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nd.commplatform.entry.NdAppInfo;

import java.util.UUID;

public class NdCommplatform {
    public interface NdListener {
        /** code 0: done */
        void onComplete(int code);
    }

    /** The 91 uin (digits) that the run signs in. */
    public static String account;
    private static boolean paid;
    private static final NdCommplatform instance = new NdCommplatform();
    private String uin;
    private String sessionId;

    public static NdCommplatform getInstance() {
        return instance;
    }

    public void ndInit(Activity activity, NdAppInfo appInfo, NdListener listener) {
        listener.onComplete(0);
    }

    public void ndSetScreenOrientation(int orientation) {
    }

    public void ndLogin(Context context, NdListener listener) {
        uin = account;
        sessionId = account == null ? null : UUID.randomUUID().toString();
        listener.onComplete(account == null ? -1 : 0);
    }

    public void ndLogout(int flag, Context context) {
        uin = null;
        sessionId = null;
    }

    public String getLoginUin() {
        return uin;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** amount 0: the player picks the amount on the pay screen */
    public void ndPay(String orderId, String productName, float amount, Context context, NdListener listener) {
        Log.i("NdCommplatform", "pay " + amount + " " + orderId);
        listener.onComplete(paid ? 0 : -1);
    }
}
