package org.libsdl.app;

import android.content.Context;

/**
 * Stand-in for SDL's HID device manager, which no registry serves: acquire hands out one shared
 * manager. No USB or Bluetooth HID devices are opened here.
 */
public class HIDDeviceManager {
    private static HIDDeviceManager sManager;

    public static HIDDeviceManager acquire(Context context) {
        if (sManager == null) {
            sManager = new HIDDeviceManager();
        }
        return sManager;
    }
}
