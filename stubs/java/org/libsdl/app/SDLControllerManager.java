package org.libsdl.app;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Stand-in for SDL's controller manager, which no registry serves. Its rule for "handled": a key
 * event is handled when its key code is a gamepad button (KeyEvent.isGamepadButton) or a D-pad key,
 * and goes to SDL's native side as onNativePadDown / onNativePadUp; other keys are not handled. Every
 * motion event handed to it is handled, and goes to onNativeJoy with its X and Y axes.
 */
public class SDLControllerManager {
    public static native int onNativePadDown(int deviceId, int keyCode);

    public static native int onNativePadUp(int deviceId, int keyCode);

    public static native void onNativeJoy(int deviceId, float x, float y);

    public static boolean handleKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean dpadKey = keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER;
        if (!KeyEvent.isGamepadButton(keyCode) && !dpadKey) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            onNativePadDown(event.getDeviceId(), keyCode);
        } else {
            onNativePadUp(event.getDeviceId(), keyCode);
        }
        return true;
    }

    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        onNativeJoy(event.getDeviceId(), event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
        return true;
    }
}
