package org.libsdl.app;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Stand-in for SDL's controller manager, which no registry serves. Its rule for "handled":
 * a key event is handled when its key code is a gamepad button (KeyEvent.isGamepadButton), and goes to
 * SDL's native side as onNativePadDown / onNativePadUp; a motion event is handled when its source is a
 * joystick (SOURCE_CLASS_JOYSTICK), and goes to onNativeJoy with its X and Y axes. Anything else is
 * not handled.
 */
public class SDLControllerManager {
    public static native int onNativePadDown(int deviceId, int keyCode);

    public static native int onNativePadUp(int deviceId, int keyCode);

    public static native void onNativeJoy(int deviceId, float x, float y);

    public static boolean handleKey(KeyEvent event) {
        if (!KeyEvent.isGamepadButton(event.getKeyCode())) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            onNativePadDown(event.getDeviceId(), event.getKeyCode());
        } else {
            onNativePadUp(event.getDeviceId(), event.getKeyCode());
        }
        return true;
    }

    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
            return false;
        }
        onNativeJoy(event.getDeviceId(), event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
        return true;
    }
}
