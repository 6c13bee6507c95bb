// Stand-in for the 91 SDK's floating toolbar: logs when it is shown and recycled.
package com.nd.commplatform.gc.widget;

import android.content.Context;
import android.util.Log;

public class NdToolBar {
    public static NdToolBar create(Context context) {
        return new NdToolBar();
    }

    public void show() {
        Log.i("NdToolBar", "show");
    }

    public void recycle() {
        Log.i("NdToolBar", "recycle");
    }
}
