/*
 * Declares a Binder IPC interface with one call, updateState(int, String), in the standard AIDL
 * shape. The receiving side extends Stub, whose onTransact unpacks each incoming transaction and
 * dispatches it to its own updateState. A caller holding a remote binder gets a Proxy from
 * asInterface, and the Proxy packs the arguments into a Parcel. Both sides must write and read the
 * descriptor token, then the int, then the string, in that order.
 */
package com.nd.pad.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 升级结果回调接口
 */
public interface IUpdateSdkCallback extends IInterface {

    abstract public static class Stub extends Binder implements IUpdateSdkCallback {
        private static final String DESCRIPTOR = "com.nd.pad.update.IUpdateSdkCallback";

        /**
         * Transaction code used by both Proxy and onTransact to select the switch case, so both
         * ends must agree on it.
         */
        static final int TRANSACTION_updateState = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and implementation share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateSdkCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process yields the Stub itself and calls are direct; any other
            // binder is wrapped in a Proxy whose calls go through transact.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUpdateSdkCallback) {
                return (IUpdateSdkCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; answering with
                // DESCRIPTOR identifies this interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_updateState: {
                    // Rejects a parcel whose interface token differs from DESCRIPTOR; the
                    // arguments are then read in the order Proxy wrote them: int first, then
                    // string.
                    data.enforceInterface(DESCRIPTOR);
                    int _stateType = data.readInt();
                    String _msg = data.readString();
                    updateState(_stateType, _msg);
                    // Tells the caller's readException that the call completed without error.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IUpdateSdkCallback {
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
             * 升级结果返回回调
             *
             * @param stateType 升级状态
             * @param msg 消息
             */
            public void updateState(int stateType, String msg) throws RemoteException {
                // Parcels come from a pool and are recycled in finally even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(stateType);
                    _data.writeString(msg);
                    // Flags 0 makes this a blocking two-way call: the caller waits until the other
                    // side's onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_updateState, _data, _reply, 0);
                    // Rethrows on this side an exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    /**
     * 升级结果返回回调
     *
     * @param stateType 升级状态
     * @param msg 消息
     */
    public void updateState(int stateType, String msg) throws RemoteException;
}
