/*
 * Drives AppActivity through the controller's lifecycle steps and checks the static flags and
 * native notices each step leaves. Pause drops the foreground flag, and stop sends one OnOSFreeze.
 * Restart with resume sends a second OnOSUnfreeze and restores the foreground flag. Two more
 * checks: resuming cancels notifications posted while paused, and the hardware ID is the build
 * serial, or "unknown" before one is set.
 */
package com.cynero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cynero.stubs.Device;
import com.cynero.stubs.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void startAndStopUnfreezeAndFreezeNativeAndForegroundFollowsResume() {
        ActivityController<AppActivity> app = Device.launch(null);
        assertTrue(AppActivity.isRunning());
        assertTrue(AppActivity.isInForeground());

        app.pause();
        assertFalse(AppActivity.isInForeground());
        app.stop();
        assertEquals(1, NativeSide.calls("OnOSFreeze").size());

        app.restart().resume();
        // The count is two, not one: the launch sent the first. Device.launch clears NativeSide's
        // record before building the activity, so nothing older is counted.
        assertEquals(2, NativeSide.calls("OnOSUnfreeze").size());
        assertTrue(AppActivity.isInForeground());
    }

    @Test
    public void resumeClearsTheAppsNotifications() {
        ActivityController<AppActivity> app = Device.launch(null);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        app.pause();
        // The notification is posted while paused, so that the resume below is what must clear it.
        notifications.notify(1, new Notification());
        app.resume();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void hardwareIdIsTheSerialOrUnknown() {
        assertEquals("unknown", AppActivity.getBuildHardwareID());
        ShadowBuild.setSerial("SN-1234");
        assertEquals("SN-1234", AppActivity.getBuildHardwareID());
    }
}
