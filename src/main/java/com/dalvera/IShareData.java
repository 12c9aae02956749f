/*
 * Declares a Binder interface of fourteen String getters that can be called across processes, with
 * both ends of each call. Stub is the receiving side: a service subclasses it, implements the
 * getters, and onTransact maps each transaction code to one getter and writes its string back.
 * Proxy is the calling side: each getter writes the interface token, sends its code through
 * transact, then reads an exception marker and the string. asInterface chooses between the local
 * object and a new Proxy; ServiceInfo passes it the binder from onServiceConnected and calls
 * getUserId. Default returns null everywhere and can be installed as a fallback.
 */
package com.dalvera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callers must handle RemoteException, since a Proxy call can fail while reaching the other
 * process or rethrow an error the service wrote into its reply.
 */
public interface IShareData extends IInterface
{
    /**
     * Abstract so that a concrete service must supply all fourteen getters; Stub itself supplies
     * only the Binder side, with asBinder returning this and the code dispatch in onTransact.
     */
    abstract class Stub extends Binder implements IShareData
    {
        /**
         * Token shared by both ends: every Proxy request starts with it, onTransact checks it with
         * enforceInterface, and asInterface looks up the local object by it; ServiceInfo uses the
         * same text as its bind intent action.
         */
        private static final String DESCRIPTOR = "com.dalvera.IShareData";
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 for getStbId up to + 13 for getDeviceCode, and
         * both Stub and Proxy switch on these constants, so a peer process numbering them
         * differently would run a different getter than the one asked for.
         */
        static final int TRANSACTION_getStbId = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getStbType = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getIp = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getMac = (IBinder.FIRST_CALL_TRANSACTION + 3);
        /**
         * Offset + 4 is the code ServiceInfo ends up sending when it calls getUserId on the object
         * from asInterface.
         */
        static final int TRANSACTION_getUserId = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getUserToken = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getUserGroup = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getPlatform = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getVendor = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getSupportMultiPlayer = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getReserved = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getEPGServerURL = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getDeviceID = (IBinder.FIRST_CALL_TRANSACTION + 12);
        /**
         * The highest offset in use; a new method would take + 14 on both ends.
         */
        static final int TRANSACTION_getDeviceCode = (IBinder.FIRST_CALL_TRANSACTION + 13);

        /**
         * Registers this object under DESCRIPTOR with attachInterface, so queryLocalInterface on
         * this binder inside the same process returns the object and asInterface can skip the
         * Proxy.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder whose local interface is an IShareData gives that
         * object, so its methods run as direct calls without Parcels, and any other binder is
         * wrapped in a Proxy.
         */
        public static IShareData asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            // queryLocalInterface only finds an object when the binder is a local one registered
            // by the Stub constructor; for a binder from another process it yields null and the
            // Proxy path is taken.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof IShareData))
            {
                return ((IShareData) iInterface);
            }

            // A fresh Proxy is built on each call and nothing is cached, so two calls on one
            // binder give two wrappers over the same connection.
            return new Proxy(binder);
        }

        /**
         * Runs on the receiving side for each incoming call: code picks the getter, data holds the
         * caller's request and reply receives the answer; returning true marks the code as
         * handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // The built-in interface query is answered with DESCRIPTOR alone and checks no
                // token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getStbId:
                {
                    // enforceInterface reads the token the Proxy wrote first and throws
                    // SecurityException if it is not DESCRIPTOR, so a caller speaking another
                    // interface never reaches the getter.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getStbId();
                    // The reply is a no-exception marker followed by the string; each Proxy getter
                    // reads them back in that order with readException then readString, so these
                    // two writes must keep their order.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 1 runs getStbType after the same token check, with the same reply layout.
                case TRANSACTION_getStbType:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getStbType();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 2 runs getIp; a null result is written as null and the Proxy reads back
                // null.
                case TRANSACTION_getIp:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getIp();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 3 runs getMac, answered in the layout described for getStbId.
                case TRANSACTION_getMac:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getMac();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 4 runs getUserId, the getter that ServiceInfo's call through the Proxy
                // reaches in the service process.
                case TRANSACTION_getUserId:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 5 runs getUserToken and sends its string back as written.
                case TRANSACTION_getUserToken:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserToken();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 6 runs getUserGroup.
                case TRANSACTION_getUserGroup:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserGroup();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 7 runs getPlatform.
                case TRANSACTION_getPlatform:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getPlatform();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 8 runs getVendor.
                case TRANSACTION_getVendor:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getVendor();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 9 runs getSupportMultiPlayer, whose answer also travels as a String.
                case TRANSACTION_getSupportMultiPlayer:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getSupportMultiPlayer();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 10 runs getReserved.
                case TRANSACTION_getReserved:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getReserved();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 11 runs getEPGServerURL.
                case TRANSACTION_getEPGServerURL:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getEPGServerURL();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 12 runs getDeviceID, a separate call from getDeviceCode at + 13.
                case TRANSACTION_getDeviceID:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getDeviceID();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Code + 13 is the last case; any code above it drops through to the superclass
                // call below.
                case TRANSACTION_getDeviceCode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getDeviceCode();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            // Binder's own onTransact handles the remaining codes and returns false for any it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Calling-side wrapper for a binder from another process; all fourteen getters share one
         * pattern, so a change to the request or reply layout must be made in every one of them
         * and in onTransact alike.
         */
        private static class Proxy implements IShareData
        {
            /**
             * The binder every transact goes through and the one asBinder hands back; set once in
             * the constructor.
             */
            private IBinder mRemote;

            /**
             * Process-wide fallback shared by every Proxy, consulted when transact returns false;
             * written only by setDefaultImpl and read through getDefaultImpl.
             */
            public static IShareData sDefaultImpl;

            /**
             * Keeps only the binder, so the Proxy has no other state and one per asInterface call
             * is enough.
             */
            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            /**
             * Returns the wrapped remote binder, not the Proxy itself.
             */
            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Sends a request with no arguments and returns the string the service's getter
             * produced.
             */
            @Override
            public String getStbId() throws RemoteException
            {
                // Both Parcels come from the shared pool and go back in the finally block,
                // including on the early fallback return and when readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    // The token must be written first because the receiving side's
                    // enforceInterface reads it before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call: the calling thread waits until the
                    // service has filled _reply.
                    boolean _status = mRemote.transact(TRANSACTION_getStbId, _data, _reply, 0);
                    // Only when transact returns false, meaning the code went unhandled, and only
                    // if a fallback was installed, does the result come from the fallback instead
                    // of the reply.
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getStbId();
                    }
                    // Throws here if the service wrote an exception instead of the no-exception
                    // marker, so the string is never read from a failed reply.
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                // May be null, since the service side can write a null string.
                return _result;
            }

            /**
             * Code + 1; if it goes unhandled and a fallback is set, the fallback's getStbType
             * answers instead.
             */
            @Override
            public String getStbType() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getStbType, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getStbType();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 2, with the same token, wait, fallback and recycle steps as getStbId.
             */
            @Override
            public String getIp() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getIp, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getIp();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 3; the Parcels are released even when transact itself throws, because the
             * finally block covers the whole exchange.
             */
            @Override
            public String getMac() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getMac, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getMac();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 4; this is the call ServiceInfo makes right after binding, and its string
             * becomes the user ID sent on through notifyServiceID.
             */
            @Override
            public String getUserId() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getUserId, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getUserId();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 5; returns whatever string the service wrote, unchanged.
             */
            @Override
            public String getUserToken() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getUserToken, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getUserToken();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 6; the fallback is used only when transact returns false, not when it throws.
             */
            @Override
            public String getUserGroup() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getUserGroup, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getUserGroup();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 7; blocks the calling thread until the service replies, as every getter here
             * does.
             */
            @Override
            public String getPlatform() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getPlatform, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getPlatform();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 8; the early fallback return still passes through finally, so both Parcels
             * are recycled.
             */
            @Override
            public String getVendor() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getVendor, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getVendor();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 9; the answer arrives as a String exactly as the service wrote it, not as a
             * boolean.
             */
            @Override
            public String getSupportMultiPlayer() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getSupportMultiPlayer, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getSupportMultiPlayer();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 10; nothing on the calling side inspects the returned text.
             */
            @Override
            public String getReserved() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getReserved, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getReserved();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 11; a RemoteException from a service that died or cannot be reached reaches
             * the caller unchanged.
             */
            @Override
            public String getEPGServerURL() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getEPGServerURL, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getEPGServerURL();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 12, kept apart from getDeviceCode, which is sent as + 13.
             */
            @Override
            public String getDeviceID() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getDeviceID, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getDeviceID();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code + 13, the highest offset in use.
             */
            @Override
            public String getDeviceCode() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getDeviceCode, _data, _reply, 0);
                    if ((!_status && (IShareData.Stub.getDefaultImpl() != null)))
                    {
                        return IShareData.Stub.getDefaultImpl().getDeviceCode();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }

                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Not declared by IShareData; gives holders of the Proxy type the token it writes at
             * the head of every request.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;

            }
        }

        /**
         * Installs the fallback once: any call while one is already set throws
         * IllegalStateException, and null installs nothing and returns false, so the first
         * non-null argument stays for the life of the process.
         */
        public static boolean setDefaultImpl(IShareData iShareData)
        {
            if ((Proxy.sDefaultImpl != null))
            {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (iShareData != null)
            {
                Proxy.sDefaultImpl = iShareData;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl succeeds; each Proxy getter asks for it only after
         * transact reports false.
         */
        public static IShareData getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * On the receiving side the Stub is itself the binder, so this returns the object itself.
         */
        public IBinder asBinder()
        {
            return this;
        }
    }

    /**
     * Each declaration needs a matching TRANSACTION_ constant, onTransact case and Proxy method,
     * or calls through a binder will not reach it.
     */
    public String getStbId() throws RemoteException;

    public String getStbType() throws RemoteException;

    public String getIp() throws RemoteException;

    public String getMac() throws RemoteException;

    /**
     * The only getter ServiceInfo reads; its result is stored as m_UserID and passed to
     * notifyServiceID.
     */
    public String getUserId() throws RemoteException;

    public String getUserToken() throws RemoteException;

    public String getUserGroup() throws RemoteException;

    public String getPlatform() throws RemoteException;

    public String getVendor() throws RemoteException;

    public String getSupportMultiPlayer() throws RemoteException;

    public String getReserved() throws RemoteException;

    public String getEPGServerURL() throws RemoteException;

    public String getDeviceID() throws RemoteException;

    /**
     * Last of the fourteen getters, paired with offset + 13.
     */
    public String getDeviceCode() throws RemoteException;

    /**
     * Implements every method with a null result, asBinder included; an instance passed to
     * setDefaultImpl makes any Proxy call whose transact returns false yield null.
     */
    class Default implements IShareData
    {
        public IBinder asBinder()

        {
            // Returns null because no binder backs this object.
            return null;

        }

        public String getStbId() throws RemoteException

        {
            return null;

        }

        public String getStbType() throws RemoteException

        {
            return null;

        }

        public String getIp() throws RemoteException

        {
            return null;

        }

        public String getMac() throws RemoteException

        {
            return null;

        }

        /**
         * With a Default installed as the fallback and the remote call unhandled, ServiceInfo
         * would receive null here and pass it on as the user ID.
         */
        public String getUserId() throws RemoteException

        {
            return null;

        }

        public String getUserToken() throws RemoteException

        {
            return null;

        }

        public String getUserGroup() throws RemoteException

        {
            return null;

        }

        public String getPlatform() throws RemoteException

        {
            return null;

        }

        public String getVendor() throws RemoteException

        {
            return null;

        }

        public String getSupportMultiPlayer() throws RemoteException

        {
            return null;

        }

        public String getReserved() throws RemoteException

        {
            return null;

        }

        public String getEPGServerURL() throws RemoteException

        {
            return null;

        }

        public String getDeviceID() throws RemoteException

        {
            return null;

        }

        public String getDeviceCode() throws RemoteException

        {
            // Like every getter in Default, returns null without throwing, despite the
            // RemoteException in its signature.
            return null;

        }

    }
}
