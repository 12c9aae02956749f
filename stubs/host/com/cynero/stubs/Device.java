package com.cynero.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.cynero.player.AppActivity;
import com.cynero.player.CyneroControllerActivity;
import com.cynero.player.IapManager;
import com.cynero.player.PushService;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.RobolectricInternals;

/**
 * Stand-in for the device that starts the app: launches AppActivity as the launcher would, with an
 * optional data URI, and runs it to resumed with its first layout done, on a device with its keystore. Each launch is a new process
 * (the app ends its process in onDestroy): the app's static state and the native side start afresh.
 */
public class Device {
    public static ActivityController<AppActivity> launch(String dataUri) {
        DeviceKeyStore.install();
        NativeSide.clear();
        for (Class<?> appClass : new Class<?>[] {AppActivity.class, CyneroControllerActivity.class, IapManager.class,
                PushService.class, Cocos2dxWebViewHelper.class}) {
            restartStatics(appClass);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (dataUri != null) {
            intent.setData(Uri.parse(dataUri));
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Static fields go back to their defaults, then to what the class's static initializer gives them. */
    private static void restartStatics(Class<?> appClass) {
        try {
            for (Field field : appClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
                }
            }
            RobolectricInternals.performStaticInitialization(appClass);
        } catch (IllegalArgumentException noStaticInitializer) {
            // Nothing more to restore.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
