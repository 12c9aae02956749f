package com.cynero.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvera.IShareData;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the China Mobile box's user service (IShareData, in package cn.gd.snm.snmcm), which
 * these machines lack. It serves the values a run sets, by getter name without "get" ("UserId",
 * "StbId", …), and null for the others. install() installs the box's package and makes the service
 * bindable with the action com.dalvera.IShareData, as the box does. The service runs in the box's
 * own process, so what binding hands out is a remote binder: it carries calls only as parcels, and
 * callers reach the service through IShareData's Proxy. A remote binder whose process died throws
 * DeadObjectException.
 */
public class ShareDataService extends IShareData.Stub {
    public static final String PACKAGE = "cn.gd.snm.snmcm";
    private final Map<String, String> mValues;

    public ShareDataService(Map<String, String> values) {
        mValues = values;
    }

    /** Installs the box's package and its bindable service; returns the binder that binding hands out. */
    public static RemoteBinder install(Map<String, String> values) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo box = new PackageInfo();
        box.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(box);
        RemoteBinder binder = new RemoteBinder(new ShareDataService(values));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.dalvera.IShareData").setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".ShareDataService"), binder);
        return binder;
    }

    /** A binder in another process: transactions reach the service as parcels. */
    public static class RemoteBinder extends Binder {
        private final Binder mService;
        private boolean mDead;

        public RemoteBinder(Binder service) {
            mService = service;
        }

        /** The service's process ends. */
        public void die() {
            mDead = true;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (mDead) {
                throw new DeadObjectException();
            }
            return mService.transact(code, data, reply, flags);
        }
    }

    @Override public String getStbId() { return mValues.get("StbId"); }

    @Override public String getStbType() { return mValues.get("StbType"); }

    @Override public String getIp() { return mValues.get("Ip"); }

    @Override public String getMac() { return mValues.get("Mac"); }

    @Override public String getUserId() { return mValues.get("UserId"); }

    @Override public String getUserToken() { return mValues.get("UserToken"); }

    @Override public String getUserGroup() { return mValues.get("UserGroup"); }

    @Override public String getPlatform() { return mValues.get("Platform"); }

    @Override public String getVendor() { return mValues.get("Vendor"); }

    @Override public String getSupportMultiPlayer() { return mValues.get("SupportMultiPlayer"); }

    @Override public String getReserved() { return mValues.get("Reserved"); }

    @Override public String getEPGServerURL() { return mValues.get("EPGServerURL"); }

    @Override public String getDeviceID() { return mValues.get("DeviceID"); }

    @Override public String getDeviceCode() { return mValues.get("DeviceCode"); }
}
