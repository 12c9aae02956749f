package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the engine's GL view (a GLSurfaceView that drives the native renderer), which no
 * registry serves. It draws nothing. Events queued with queueEvent run in order on one thread,
 * named "GLThread", as the engine's GL thread would run them.
 */
public class Cocos2dxGLSurfaceView extends View {
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable runnable) {
        mGLThread.execute(runnable);
    }
}
