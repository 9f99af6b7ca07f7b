/*
 * Binder interface through which a client calls four methods on a service: refreshNotification,
 * shutdown, addClient and removeClient. The service side extends WNSInterfaceStub and implements
 * the methods. A client passes the IBinder it received to asInterface and calls the returned
 * object. In the same process that object is the stub itself and calls are direct; across
 * processes it is a proxy that marshals each call into a Parcel and sends it with a transaction
 * code, which onTransact on the stub unpacks. The proxy and the stub must agree on DESCRIPTOR, the
 * codes and the order of arguments.
 */
package com.zenvira.whitenoise.library;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WNSInterface extends IInterface
{
    public abstract static class WNSInterfaceStub extends Binder implements WNSInterface
    {
        private static class WNSInterfaceProxy implements WNSInterface
        {
            /**
             * Binder of the remote stub; every proxy call goes through its transact method.
             */
            private IBinder remote;

            WNSInterfaceProxy(IBinder binder)
            {
                remote = binder;
            }

            @Override public IBinder asBinder()
            {
                return remote;
            }

            @Override public void refreshNotification() throws RemoteException
            {
                // Parcels come from a shared pool, so both are recycled in finally even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    // The interface token lets the receiving stub's enforceInterface reject a
                    // parcel written for another interface.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_refreshNotification, _data, _reply, 0);
                    // Rethrows an exception the stub wrote into the reply; after writeNoException
                    // on the stub side it returns normally.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void shutdown() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_shutdown, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void addClient(String clientName) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientName);
                    remote.transact(TRANSACTION_addClient, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void removeClient(String clientName) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientName);
                    remote.transact(TRANSACTION_removeClient, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static WNSInterface asInterface(IBinder remote)
        {
            if (remote == null)
            {
                return null;
            }

            // queryLocalInterface returns the object attached under DESCRIPTOR only when the
            // binder lives in this process.
            IInterface iin = remote.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof WNSInterface)
            {
                return (WNSInterface) iin;
            }
            return new WNSInterfaceStub.WNSInterfaceProxy(remote);
        }

        public WNSInterfaceStub()
        {
            // Registers this object under DESCRIPTOR so that asInterface in the same process finds
            // it and skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String descriptor = DESCRIPTOR;
            switch (code)
            {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_refreshNotification:
                {
                    // Throws SecurityException if the parcel's token differs from DESCRIPTOR,
                    // before the method runs.
                    data.enforceInterface(descriptor);
                    refreshNotification();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_shutdown:
                {
                    data.enforceInterface(descriptor);
                    shutdown();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_addClient:
                {
                    data.enforceInterface(descriptor);
                    // Reads exactly what the proxy wrote after the token: one client name.
                    addClient(data.readString());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_removeClient:
                {
                    data.enforceInterface(descriptor);
                    removeClient(data.readString());
                    reply.writeNoException();
                    return true;
                }

            }
            // Codes not handled above fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Offsets from FIRST_CALL_TRANSACTION identify each method. The proxy and the stub share
         * these constants, so a changed value changes both sides.
         */
        static final int TRANSACTION_refreshNotification = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_shutdown = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addClient = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_removeClient = (FIRST_CALL_TRANSACTION + 3);
    }

    void refreshNotification() throws RemoteException;
    void shutdown() throws RemoteException;
    void addClient(String clientName) throws RemoteException;
    void removeClient(String clientName) throws RemoteException;

    /**
     * A field in an interface is implicitly public static final. This string names the interface
     * in every token and in the local lookup.
     */
    String DESCRIPTOR = "com.zenvira.whitenoise.library.WNSInterface";
}
