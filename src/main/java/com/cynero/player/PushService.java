package com.cynero.player;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.exceptions.PushyException;

import org.cocos2dx.lib.Log;

/**
 * Bridges the Pushy SDK to the native side. Every asynchronous outcome is reported through
 * nativePushServiceUpdate with SERVICE_TAG as the service name and a status of "ready",
 * "subscribed", "unsubscribed" or "error".
 */
public class PushService
{
    /**
     * This is also passed as serviceName to the native callback, so changing it changes what the
     * native side receives.
     */
    private static final String SERVICE_TAG = "PushNotificationService";

    // Global variable for the Push Notification Device Token (Device ID equivalent)
    private static String m_pushDeviceToken;

    // Called from the main Cynero activity to kick off the push notification service
    public void Startup(Context appContext, Activity activity)
    {
        // If not registered then delay initialization
        if ( Pushy.isRegistered( appContext ) )
        {
            // The listener is started here and again from onSuccess once the token comes back.
            // Only that callback reports "ready".
            Log.i( SERVICE_TAG, "Starting push notification listener." );

            // Start the push listener service
            StartPushyListener( appContext, activity );

            // Asynchronously register the device for push notifications
            new RegisterForPushNotificationsAsync( appContext, activity ).execute();
        }
    }

    /**
     * Entry point for both states. Either branch runs a registration task, which ends in "ready"
     * with the token or in "error".
     */
    public void GetRegistrationDetails( Context appContext, Activity activity )
    {
        if ( !Pushy.isRegistered( appContext ) )
        {
            Log.i( SERVICE_TAG, "Starting push registration process" );

            // Only does anything if device not registered
            Register( appContext, activity );
        }
        else
        {
            // Device already registered. Call startup and notify ready.
            Startup( appContext, activity );
        }
    }

    /**
     * Runs synchronously on the calling thread and reports nothing to the native side.
     * m_pushDeviceToken keeps its last value.
     */
    public void Reset( Context appContext )
    {
        Log.i( SERVICE_TAG, "Resetting push registration. Will disconnect from push service." );

        // Unregister this device from the push service
        Pushy.unregister( appContext );
    }

    /**
     * The outcome arrives later as "subscribed" or "unsubscribed" with the group name, or as
     * "error".
     */
    public void GroupSubscriptionChange( Context appContext, Activity activity, String group, boolean subscribe )
    {
        // Process subscription changes asynchronously as they can cause network I/O
        new GroupSubscriptionChange( appContext, activity, group, subscribe ).execute();
    }

    // Start Pushy service running to pick up push notifications
    private static void StartPushyListener( Context appContext, Activity activity )
    {
        // Heartbeat interval in seconds, set before starting the listener
        Pushy.setHeartbeatInterval( 9 * 60, appContext );

        // Start listening for push notifications
        Pushy.listen( appContext );
    }

    /**
     * This repeats the caller's check, so a direct call on a registered device does nothing and
     * reports nothing.
     */
    private void Register( Context appContext, Activity activity )
    {
        // Only register if the device is not registered yet
        if ( !Pushy.isRegistered( appContext ) )
        {
            new RegisterForPushNotificationsAsync( appContext, activity ).execute();
        }
    }

    // Asynchronous call register a device with the Pushy service
    private static class RegisterForPushNotificationsAsync extends PushyAsyncHandler
    {
        public RegisterForPushNotificationsAsync( Context appContext, Activity activity )
        {
            super( appContext, activity );
        }

        // Registering the device for push notifications
        protected void doTask() throws PushyException
        {
            // Assign a unique token to this device (may take some time if not registered)
            String deviceToken = Pushy.register( m_appContext );

            // Log it for dev purposes
            Log.d( SERVICE_TAG, "Pushy device token: " + deviceToken );

            // Save the Pushy device token in this class
            m_pushDeviceToken = deviceToken;
        }

        /**
         * This runs only after Pushy.register returned without throwing, so the token sent to the
         * native side is the one doTask just stored.
         */
        @Override
        protected void onSuccess()
        {
            // Start Pushy notification service listening for notifications
            StartPushyListener( m_appContext, m_appActivity );

            // Inform the native side of the updated device token
            nativePushServiceUpdate( SERVICE_TAG, "ready", m_pushDeviceToken, "" );
        }
    }

    /**
     * Keeps the group and the direction so that onSuccess reports exactly what doTask changed.
     */
    private static class GroupSubscriptionChange extends PushyAsyncHandler
    {
        private String m_group;
        private boolean m_subscribe;

        public GroupSubscriptionChange( Context appContext, Activity activity, String group, boolean subscribe )
        {
            super( appContext, activity );
            m_group = group;
            m_subscribe = subscribe;
        }

        @Override
        protected void doTask() throws PushyException
        {
            if ( m_subscribe )
                Pushy.subscribe( m_group, m_appContext );
            else
                Pushy.unsubscribe( m_group, m_appContext );
        }

        @Override
        protected void onSuccess()
        {
            // Let the native side know that the subscription change succeeded
            if ( m_subscribe)
                nativePushServiceUpdate( SERVICE_TAG, "subscribed", m_group, "" );
            else
                nativePushServiceUpdate( SERVICE_TAG, "unsubscribed", m_group, "" );
        }
    }

    // Lightweight Push handler. Wraps doInBackground and onPostExecute
    private static class PushyAsyncHandler extends AsyncTask<Void, Void, Exception>
    {
        protected Context m_appContext;
        protected Activity m_appActivity;

        public PushyAsyncHandler( Context appContext, Activity activity )
        {
            m_appContext = appContext;
            m_appActivity = activity;
        }

        // Attempt doTask and if it throws a PushyException (or anything else) return it to onPostExecute
        @Override
        protected Exception doInBackground( Void... params )
        {
            // This runs on the AsyncTask worker thread. Catching Exception rather than only
            // PushyException routes runtime failures to onFailure as well.
            try
            {
                // Perform the async operation
                doTask();

                // Null is the success signal. onPostExecute treats any non-null result as a
                // failure.
                return null;
            }
            catch( Exception exception )
            {
                // Capture error as the return result so it can be parsed in onPostExecute
                return exception;
            }
        }

        /**
         * AsyncTask delivers this on the main thread, so onSuccess and onFailure both run there.
         */
        @Override
        protected void onPostExecute( Exception result )
        {
            // If not null then we have an exception
            if ( result != null )
                onFailure( result.toString() );
            else
                onSuccess();
        }

        /**
         * The base class reports nothing on success. Both subclasses override this.
         */
        protected void onSuccess()
        {
            // Default to do nothing
        }

        /**
         * The exception's toString, usually its class name and message, goes in the exception
         * slot, and the data slot stays empty.
         */
        protected void onFailure( String exception)
        {
            // Push service operation has failed
            nativePushServiceUpdate( SERVICE_TAG, "error", "", exception );
        }

        // To be overridden
        protected void doTask() throws PushyException
        {
        }
    }

    // Update native side of Push Service state (startup, error, subscribed etc)
    public static native void nativePushServiceUpdate( String serviceName, String status, String data, String exception );
}
