// Stand-in for the 360 SDK: the callback its screens answer to.
package com.qihoopay.sdk.protocols;

public interface IDispatcherCallback {
    void onFinished(String data);
}
