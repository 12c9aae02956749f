package com.cynero.stubs;

import android.view.KeyEvent;

import com.cynero.player.AppActivity;
import com.cynero.player.CyneroControllerActivity;
import com.cynero.player.GPBillingManager;
import com.cynero.player.IapManager;
import com.cynero.player.PushService;
import com.cynero.player.ServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.libsdl.app.SDLControllerManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the app's native C++ side (the engine's library), which these machines lack: Robolectric
 * shadows (listed in robolectric.properties) implement the Java side's native methods. Every call is
 * recorded, in order, with its arguments, for tests and the start to read. Two answers follow plain
 * rules: isGamepadKey(keyCode) holds for the keys a gamepad has (KeyEvent.isGamepadButton, the D-pad
 * and BACK), and shouldStartLoading(index, url) starts http and https URLs and no others.
 */
public class NativeSide {
    /** One native call: its method name and arguments. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    private static final List<Call> sCalls = new ArrayList<Call>();

    static synchronized void record(String name, Object... args) {
        sCalls.add(new Call(name, args));
    }

    /** The calls made so far, oldest first. */
    public static synchronized List<Call> calls() {
        return new ArrayList<Call>(sCalls);
    }

    /** The calls made so far to one native method, oldest first. */
    public static synchronized List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call call : sCalls) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    public static synchronized void clear() {
        sCalls.clear();
    }

    @Implements(CyneroControllerActivity.class)
    public static class ControllerActivityShadow extends ShadowActivity {
        @Implementation
        protected void onKeyDownNative(int keyCode) { record("onKeyDownNative", keyCode); }

        @Implementation
        protected void onKeyUpNative(int keyCode) { record("onKeyUpNative", keyCode); }

        @Implementation
        protected boolean isGamepadKey(int keyCode) {
            record("isGamepadKey", keyCode);
            return KeyEvent.isGamepadButton(keyCode) || keyCode == KeyEvent.KEYCODE_BACK
                    || (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }

    @Implements(AppActivity.class)
    public static class AppActivityShadow extends ControllerActivityShadow {
        @Implementation
        protected void nativeProcessURL(String url) { record("nativeProcessURL", url); }

        @Implementation
        protected void nativeLayoutChange(int width, int height, int largestDimension, int smallestDimension) {
            record("nativeLayoutChange", width, height, largestDimension, smallestDimension);
        }

        @Implementation
        protected void OnOSFreeze() { record("OnOSFreeze"); }

        @Implementation
        protected void OnOSUnfreeze() { record("OnOSUnfreeze"); }

        @Implementation
        protected void releaseControllersPermanently() { record("releaseControllersPermanently"); }

        @Implementation
        protected void setNeoLegendDetectionFlag(boolean neoLegendPresent) { record("setNeoLegendDetectionFlag", neoLegendPresent); }
    }

    @Implements(GPBillingManager.class)
    public static class GPBillingManagerShadow {
        @Implementation
        protected void nativePurchaseResult(int result, String receipt, String sku) { record("nativePurchaseResult", result, receipt, sku); }
    }

    @Implements(IapManager.class)
    public static class IapManagerShadow {
        @Implementation
        protected void nativePurchaseResult(int result, String receipt, String sku) { record("nativePurchaseResult", result, receipt, sku); }
    }

    @Implements(PushService.class)
    public static class PushServiceShadow {
        @Implementation
        protected static void nativePushServiceUpdate(String serviceName, String status, String data, String exception) {
            record("nativePushServiceUpdate", serviceName, status, data, exception);
        }
    }

    @Implements(ServiceInfo.class)
    public static class ServiceInfoShadow {
        @Implementation
        protected static void notifyServiceID(String serviceID) { record("notifyServiceID", serviceID); }

        @Implementation
        protected static void notifyServiceFailure(String failureReason) { record("notifyServiceFailure", failureReason); }
    }

    @Implements(Cocos2dxWebViewHelper.class)
    public static class WebViewHelperShadow {
        @Implementation
        protected static boolean shouldStartLoading(int index, String url) {
            record("shouldStartLoading", index, url, Thread.currentThread().getName());
            return url.startsWith("http://") || url.startsWith("https://");
        }

        @Implementation
        protected static void didFinishLoading(int index, String url) {
            record("didFinishLoading", index, url, Thread.currentThread().getName());
        }

        @Implementation
        protected static void didFailLoading(int index, String url, int errorCode) {
            record("didFailLoading", index, url, errorCode, Thread.currentThread().getName());
        }
    }

    @Implements(SDLControllerManager.class)
    public static class SDLControllerManagerShadow {
        @Implementation
        protected static int onNativePadDown(int deviceId, int keyCode) {
            record("onNativePadDown", deviceId, keyCode);
            return 0;
        }

        @Implementation
        protected static int onNativePadUp(int deviceId, int keyCode) {
            record("onNativePadUp", deviceId, keyCode);
            return 0;
        }

        @Implementation
        protected static void onNativeJoy(int deviceId, float x, float y) { record("onNativeJoy", deviceId, x, y); }
    }
}
