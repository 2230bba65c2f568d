/*
 * Binder IPC contract for registering and unregistering a package name with an int Type at a
 * hot-key service, built as the usual AIDL stub and proxy. A caller passes the service's IBinder
 * to Stub.asInterface. Within the same process this returns the local object, so calls go to it
 * directly. Otherwise it returns a Proxy that writes the arguments into a Parcel and calls
 * transact. On the service side, Stub.onTransact reads the arguments back in the same order and
 * calls the implementation.
 */
package com.nd.pad.hw;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INdHotKeyService extends IInterface {
    public static abstract class Stub extends Binder implements INdHotKeyService {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.nd.pad.hw.INdHotKeyService";

        /**
         * Proxy and onTransact must agree on these codes; they start at 1, the value of
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_registerUseHotKeyApp = 1;

        static final int TRANSACTION_unregisterUseHotKeyApp = 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static INdHotKeyService asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder gives null rather than a proxy.
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the local object is returned, and calls go to it without
            // parcels.
            if (iin != null && iin instanceof INdHotKeyService) {
                return (INdHotKeyService)iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's query for the descriptor; it needs no
                // interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerUseHotKeyApp: {
                    // enforceInterface throws SecurityException when the token in the parcel does
                    // not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The string is read before the int, the same order Proxy writes them.
                    int _arg1 = data.readInt();
                    this.registerUseHotKeyApp(_arg0, _arg1);
                    // This status is what the caller's readException checks after the call
                    // returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterUseHotKeyApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.unregisterUseHotKeyApp(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements INdHotKeyService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerUseHotKeyApp(String packName, int Type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packName);
                    _data.writeInt(Type);
                    // Flags 0 make this a two-way call that blocks until the service's onTransact
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_registerUseHotKeyApp, _data, _reply, 0);
                    // If the service wrote an exception into the reply, it is rethrown here in the
                    // caller.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool whether or not transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterUseHotKeyApp(String packName, int Type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packName);
                    _data.writeInt(Type);
                    // Same marshalling as registerUseHotKeyApp; only the transaction code differs.
                    mRemote.transact(Stub.TRANSACTION_unregisterUseHotKeyApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void registerUseHotKeyApp(String packName, int Type) throws RemoteException;

    void unregisterUseHotKeyApp(String packName, int Type) throws RemoteException;

}
