package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The engine's activity: loads the native library named by the manifest meta-data
 * "android.app.lib_name", shows the engine's GL view and hands the layout to the web view helper.
 */
public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = Cocos2dxActivity.class.getSimpleName();
    private static Context sContext = null;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);
            System.loadLibrary(info.metaData.getString("android.app.lib_name"));
        } catch (Exception e) {
            Log.e(TAG, "Native library not loaded: " + e);
        }

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new Cocos2dxWebViewHelper(frameLayout);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(mGLSurfaceView);
        setContentView(frameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxWebViewHelper.onActivityResume();
    }

    @Override
    protected void onPause() {
        Cocos2dxWebViewHelper.onActivityPause();
        super.onPause();
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }

    public void setKeepScreenOn(boolean value) {
        mGLSurfaceView.setKeepScreenOn(value);
    }

    /** Text that a page's script sends to the engine. */
    public abstract void messageToNative(String message);

    /** Fire TV devices declare the system feature "amazon.hardware.fire_tv". */
    public boolean isAmazonFireTV() {
        return getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /** True ID TV boxes report "TrueIDTV" as their Build.BRAND. */
    public boolean isTrueIDTV() {
        return "TrueIDTV".equalsIgnoreCase(Build.BRAND);
    }

    /** TVs (leanback devices) are navigated with a gamepad, remote or keyboard. */
    public boolean deviceSupportsGamepadKeyboardNavigation() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }
}
