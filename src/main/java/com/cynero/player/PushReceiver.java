/*
 * Turns a push broadcast carrying a "message" extra into a system notification when the app is not
 * in the foreground. The notification has a fixed title, the message as its text, a blue accent
 * and lights, a vibration pattern, the default sound and a tap action that opens AppActivity.
 * Broadcasts without a message, and those arriving while AppActivity reports the app in the
 * foreground, are dropped with a log line.
 */
package com.cynero.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import me.pushy.sdk.Pushy;

import org.cocos2dx.lib.Log;

//
// Broadcast receiver for the Pushy push notification
// system.
//
public class PushReceiver extends BroadcastReceiver {
    //
    // Vibration pattern made of dots and dashes, all multiples of a base unit.
    //
    private static final long VIBRATION_UNIT_MS = 250; // units - don't change. Pattern uses multiples of this
    private static final long DOT = VIBRATION_UNIT_MS;
    private static final long DASH = 3 * VIBRATION_UNIT_MS;
    private static final long SEPARATOR = VIBRATION_UNIT_MS;
    private static final long CHARACTER_SEPARATOR = VIBRATION_UNIT_MS;
    /**
     * The nine entries total 3750 ms. NotificationCompat reads a vibration pattern as alternating
     * off and on durations starting with an off delay, so the first DOT is a wait before
     * vibrating.
     */
    private static final long NOTIFICATION_VIBRATION_PATTERN[] = {
            DOT, SEPARATOR,
            DASH, SEPARATOR,
            DASH, SEPARATOR,
            DOT, SEPARATOR,
            DASH
    };

    private static final int NOTIFICATION_COLOUR = Color.argb(255, 17, 38, 69);                     // Dark Blue
    /**
     * Used both as the accent colour and as the LED colour, which blinks 1000 ms on and 1000 ms
     * off.
     */
    private static final int NOTIFICATION_COLOUR_BRIGHT = Color.argb(255, 75, 137, 201);            // Moderately bright blue

    public PushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent pushIntent) {
        // A missing extra ends handling before anything is built or shown.
        if (pushIntent.getStringExtra("message") == null) {
            Log.e("CyneroPushReceiver", "Device notification received, but no message");
            return;
        }
        String notificationText = pushIntent.getStringExtra("message");

        //
        // Only show a notification when Cynero is not in the foreground.
        //
        boolean isForeground = AppActivity.isInForeground();
        if (isForeground) {
            Log.i("CyneroPushReceiver", "Notification swallowed because Cynero is already in the foreground");
            return;
        }

        //
        // Notification channels exist from Android O onwards.
        String miscChannelId = "";
        // Below Android O the builder gets an empty channel id, which NotificationCompat ignores
        // on those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            miscChannelId = "miscellaneous";
        }

        //
        // Build and add the Notification
        //
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, miscChannelId)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.notification_small_icon)
                .setColor(NOTIFICATION_COLOUR_BRIGHT)
                .setContentTitle("Cynero Arcade")
                .setContentText(notificationText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setLights(NOTIFICATION_COLOUR_BRIGHT, 1000, 1000)
                .setVibrate(NOTIFICATION_VIBRATION_PATTERN)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                // Tapping the notification opens the app
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));


        // Lets the Pushy library apply its channel handling to the fully configured builder before
        // build() is called.
        Pushy.setNotificationChannel(builder, context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new push replaces any notification still shown from the
        // previous one instead of adding another.
        notificationManager.notify(1, builder.build());
    }
}
