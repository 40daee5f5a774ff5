// Stand-in for the Cocos2d-x engine's activity (a host program, not rebuilt here): a plain Activity
// with a "GL" thread of its own, on which runOnGLThread runs each runnable in order.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GL"));

    public void runOnGLThread(final Runnable runnable) {
        glThread.execute(runnable);
    }
}
