package com.cynero.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.PushySingleton;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.RobolectricInternals;

/**
 * Stand-in for the device that starts the app: launches AppActivity as the launcher would, with an
 * optional data URI, and runs it to resumed with its first layout done. The device has its keystore,
 * the app's normal permissions granted at install, and the push SDK pointed at the local push server.
 * Each launch is a new process (the app ends its process in onDestroy): the app's static state and
 * the native side start afresh, and so do the push SDK's cached settings.
 */
public class Device {
    public static ActivityController<AppActivity> launch(String dataUri) {
        DeviceKeyStore.install();
        NativeSide.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.VIBRATE);
        for (Class<?> appClass : new Class<?>[] {AppActivity.class, CyneroControllerActivity.class, IapManager.class,
                PushService.class, Cocos2dxWebViewHelper.class, PushySingleton.class}) {
            restartStatics(appClass);
        }
        try {
            Pushy.setEnterpriseConfig(PushServer.url(), "ssl://localhost:1883", app);
        } catch (Exception e) {
            throw new IllegalStateException(e);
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
