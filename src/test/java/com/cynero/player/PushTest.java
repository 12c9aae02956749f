/*
 * Checks push registration, group changes and delivery against the local PushServer, which
 * Device.launch sets as the push SDK's enterprise endpoint. Each nativePushServiceUpdate call
 * carries four args: the service name, an event, a token or group name, and a detail text.
 * Registration happens on GetDevicePushNotificationDetails, or at launch once a token exists.
 * Subscribe and unsubscribe each add one later update. A refused or unreachable server turns an
 * update into "error". Broadcasts on the "pushy.me" action post a notification only when the
 * activity is not in the foreground and the intent carries a message.
 */
package com.cynero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cynero.stubs.Device;
import com.cynero.stubs.NativeSide;
import com.cynero.stubs.PushServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.pushy.sdk.Pushy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the push service has made its n-th update since launch (from 0). */
    private static List<Object> update(int n) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about five seconds). Each round idles the main
        // looper so posted results can run. The loop stops once the record holds n+1 updates; for
        // example, n=1 waits for a size of 2. If that never happens, get(n) below throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 500 && NativeSide.calls("nativePushServiceUpdate").size() <= n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return NativeSide.calls("nativePushServiceUpdate").get(n).args;
    }

    @Test
    public void anUnregisteredDeviceRegistersAndReportsReady() throws Exception {
        Device.launch(null);
        AppActivity.GetDevicePushNotificationDetails();
        List<Object> update = update(0);
        // A fresh registration reports ready with a new token in the third arg and an empty
        // detail. The server holds no topics for that token yet.
        assertEquals(Arrays.asList("PushNotificationService", "ready"), update.subList(0, 2));
        assertEquals("", update.get(3));
        assertEquals(Collections.emptySet(), PushServer.topics((String) update.get(2)));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Registering leaves the push SDK's own job service pending with the job scheduler.
        assertEquals("me.pushy.sdk.services.PushyJobService", jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void aRegisteredDeviceReportsReadyAtLaunch() throws Exception {
        Device.launch(null);
        AppActivity.GetDevicePushNotificationDetails();
        String token = (String) update(0).get(2);

        // This second launch resets the app's statics and the push SDK's singleton and never asks
        // for details. It must still report ready at once, with the same token as before.
        Device.launch(null);
        assertEquals(Arrays.asList("PushNotificationService", "ready", token, ""), update(0));
    }

    @Test
    public void groupsAreSubscribedAndUnsubscribed() throws Exception {
        Device.launch(null);
        AppActivity.GetDevicePushNotificationDetails();
        String token = (String) update(0).get(2);

        AppActivity.PushGroupSubscribe("weekly");
        // Each group change is the next update after the ready one. The group name takes the place
        // of the token, and PushServer shows the topic added or removed for that token.
        assertEquals(Arrays.asList("PushNotificationService", "subscribed", "weekly", ""), update(1));
        assertEquals(Collections.singleton("weekly"), PushServer.topics(token));
        AppActivity.PushGroupUnsubscribe("weekly");
        assertEquals(Arrays.asList("PushNotificationService", "unsubscribed", "weekly", ""), update(2));
        assertEquals(Collections.emptySet(), PushServer.topics(token));

        AppActivity.RemovePushService();
        // After RemovePushService, the SDK no longer counts the device as registered.
        assertFalse(Pushy.isRegistered(app));
    }

    @Test
    public void refusedOrUnreachableChangesReportErrors() throws Exception {
        Device.launch(null);
        AppActivity.GetDevicePushNotificationDetails();
        update(0);
        // The server forgets the token, so the next change reaches the server and is refused,
        // rather than failing to connect.
        PushServer.forgetDevices();
        AppActivity.PushGroupSubscribe("weekly");
        List<Object> refused = update(1);
        // Errors carry an empty third arg and put the failure text last. The text is also the
        // assertion message, so a failure shows it. endsWith allows whatever prefix comes before
        // the server's words.
        assertEquals(Arrays.asList("PushNotificationService", "error", ""), refused.subList(0, 3));
        assertTrue((String) refused.get(3), ((String) refused.get(3)).endsWith("Subscribe failed: Unknown device token or auth key"));

        // With the server stopped, the connection itself fails, so the error text names
        // ConnectException.
        PushServer.stop();
        AppActivity.PushGroupUnsubscribe("weekly");
        List<Object> unreachable = update(2);
        assertEquals(Arrays.asList("PushNotificationService", "error", ""), unreachable.subList(0, 3));
        assertTrue((String) unreachable.get(3), ((String) unreachable.get(3)).contains("ConnectException"));
    }

    @Test
    public void pushesPostANotificationOnlyOutsideTheForeground() {
        ActivityController<AppActivity> running = Device.launch(null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName()).putExtra("message", "A new game is out"));
        shadowOf(Looper.getMainLooper()).idle();
        // While the activity is resumed, the push is received but posts nothing.
        assertEquals(0, shadowOf(notifications).size());

        running.pause();
        // This broadcast has no message extra and posts nothing. The single notification counted
        // below therefore comes from the next broadcast.
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName()).putExtra("message", "A new game is out"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Cynero Arcade", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new game is out", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.notification_small_icon, notification.getSmallIcon().getResId());
        // Tapping the notification opens AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
