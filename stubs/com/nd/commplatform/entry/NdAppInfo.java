// Stand-in for the 91 SDK: the application's id and key given to init.
package com.nd.commplatform.entry;

import android.content.Context;

public class NdAppInfo {
    Context ctx;
    int appId;
    String appKey;
    int versionCheckStatus;

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setNdVersionCheckStatus(int status) {
        this.versionCheckStatus = status;
    }
}
