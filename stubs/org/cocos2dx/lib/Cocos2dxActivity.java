// Stand-in for Cocos2d-x's Java library (the engine): its activity and the GL view the game queues events on.
// There is no GL thread here, so a queued event runs at once.
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    protected GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new GLSurfaceView(this) {
            @Override
            public void queueEvent(Runnable r) {
                r.run();
            }
        };
        mGLSurfaceView.setFocusableInTouchMode(true);
        setContentView(mGLSurfaceView);
    }
}
