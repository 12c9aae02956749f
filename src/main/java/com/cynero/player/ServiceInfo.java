package com.cynero.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.dalvera.IShareData;

import org.cocos2dx.lib.Log;

/**
 * Binds to the IShareData service in PACKAGE_NAME. It reports the user ID through notifyServiceID,
 * or a reason through notifyServiceFailure: "notInstalled", "noBinding", "security" or "error".
 */
public class ServiceInfo
{
    private static final String TAG = "ServiceInfo";
    private static final String PACKAGE_NAME = "cn.gd.snm.snmcm";
    private boolean m_serviceAvailable = false;
    private String m_UserID;
    private Context m_context;

    private ServiceConnection m_chinaMobileConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected( ComponentName name, IBinder binderObject)
        {
            Log.d(TAG, "Server Connected!");

            try
            {
                // Get share data interface
                IShareData shareDataInterface = IShareData.Stub.asInterface(binderObject);

                // A RemoteException from this binder call lands in the catch and is reported as
                // "error". A null ID is passed on unchanged.
                m_UserID = shareDataInterface.getUserId();
                notifyServiceID(m_UserID);
            }
            catch( Exception exception )
            {
                Log.e(TAG, "Service connection exception: " + exception.getMessage());
                connectionFailed("error");
            }
            // The ID is read once; release the binding.
            m_context.unbindService(this);
        }

        /*
            This method is only used in the case of unexpectedly disconnecting from
            the service.
         */
        @Override
        public void onServiceDisconnected( ComponentName componentName)
        {
            // Reports nothing to the native side. The framework may reconnect later and call
            // onServiceConnected again.
            Log.d(TAG, "Server disconnected.");
        }

        /*
            This is called when the binding to the service has died,
            e.g. the service process crashed or restarted.
        */
        @Override
        public void onBindingDied( ComponentName componentName )
        {
            // Service that our client was using died
            Log.d(TAG, "Binding to service died - Possibly the other end died or restarted.");
        }

        /*
            This is called when the service returned no binder,
            so there is no service object to interact with.
        */
        @Override
        public void onNullBinding( ComponentName name )
        {
            Log.d(TAG, "Null connection - no valid service. Cannot retrieve UserID");
            // A service that returns no binder is reported the same way as a missing package.
            m_context.unbindService(this);
            connectionFailed("notInstalled");
        }
    };

    private void connectionFailed( String failureReason )
    {
        m_serviceAvailable = false;
        notifyServiceFailure(failureReason);
    }

    public void ConnectToService( Context context )
    {
        boolean isBindSuccess = true;
        m_context = context;

        try
        {
            // Ensure expected package is installed so we don't get an exception
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);

            try
            {
                Intent intent = new Intent("com.dalvera.IShareData");
                intent.setPackage(PACKAGE_NAME);
                // The action and package must match the remote service's declaration. A true
                // result only means binding started; the answer comes later through
                // onServiceConnected or onNullBinding.
                isBindSuccess = context.bindService(intent, m_chinaMobileConnection, Context.BIND_AUTO_CREATE);
                if (!isBindSuccess)
                {
                    Log.i(TAG, "Not able to bind to " + TAG);
                    connectionFailed("noBinding");
                }
            }
            catch (Exception exception)
            {
                Log.e( TAG, "Exception during bind service setup");
                // Any exception from the bind setup, not only a SecurityException, is reported as
                // "security".
                connectionFailed("security");
            }
        }
        catch( PackageManager.NameNotFoundException exception )
        {
            Log.d(TAG, "Cannot find installed " + TAG + " package.");
            connectionFailed("notInstalled");
        }
    }

    private static native void notifyServiceID(String serviceID);
    private static native void notifyServiceFailure(String failureReason);
}
