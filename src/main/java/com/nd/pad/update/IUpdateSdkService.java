/*
 * Declares a Binder IPC interface with a single call, setCallback, which lets a client hand an
 * IUpdateSdkCallback to the implementing side. Proxy writes the callback's binder into a Parcel
 * and transacts. On the other end, Stub.onTransact reads that binder back, turns it into a usable
 * IUpdateSdkCallback through IUpdateSdkCallback.Stub.asInterface and passes it to the
 * implementation's setCallback. That implementation can later call updateState back across the
 * connection, so this interface carries the callback object and the other one carries the results.
 */
package com.nd.pad.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 升级设置回调接口
 */
public interface IUpdateSdkService extends IInterface {

    abstract public static class Stub extends Binder implements IUpdateSdkService {
        private static final String DESCRIPTOR = "com.nd.pad.update.IUpdateSdkService";

        /**
         * Sharing the value 1 with IUpdateSdkCallback's code does not clash, because each code is
         * only read by the Stub whose descriptor the parcel carries.
         */
        static final int TRANSACTION_setCallback = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same lookup as the callback interface: a local binder yields its own object, a remote
         * one is wrapped in Proxy, and null stays null.
         */
        public static IUpdateSdkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUpdateSdkService) {
                return (IUpdateSdkService) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // If the client passed null, asInterface returns null and setCallback receives
                    // null; a binder from another process becomes a Proxy, so later updateState
                    // calls travel back over Binder.
                    IUpdateSdkCallback _updateSdkCallback = IUpdateSdkCallback.Stub.asInterface(data.readStrongBinder());
                    setCallback(_updateSdkCallback);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IUpdateSdkService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 设置升级结果回调
             *
             * @param callback 升级结果回调
             */
            public void setCallback(IUpdateSdkCallback callback) throws RemoteException {
                // Both parcels are pooled and released in finally whatever transact does.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder rather than the object; a null callback is
                    // written as a null binder, which the receiving side turns back into null.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Blocking two-way call (flags 0); readException then rethrows here any
                    // exception the remote side reported.
                    mRemote.transact(TRANSACTION_setCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    /**
     * 设置升级结果回调
     *
     * @param callback 升级结果回调
     */
    public void setCallback(IUpdateSdkCallback callback) throws RemoteException;
}
