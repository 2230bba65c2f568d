/*
 * Defines the control calls a client makes into the ad-hoc network service, and the Binder code
 * that carries them across processes. A client gets an INetSdkService from Stub.asInterface, which
 * returns the local Stub in the same process or a Proxy otherwise. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends it under a fixed transaction code and
 * waits for the reply. On the service side, Stub.onTransact checks the token, reads the arguments
 * in the same order, calls the abstract method and writes the result back: booleans as ints,
 * longs, a string, or a marked CDeviceInfo. setCallback passes an INetSdkCallback binder the other
 * way, so the service can report events to the client.
 */
package com.nd.pad.icr.network.adhoc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The ad-hoc network service (NetSdkService) as AdHocManager binds it.
 */
public interface INetSdkService extends IInterface {

    abstract public static class Stub extends Binder implements INetSdkService {
        /**
         * Token written first by each Proxy call and checked in every Stub case. It differs from
         * the callback interface's token, so a binder of one interface fails enforceInterface when
         * called as the other.
         */
        private static final String DESCRIPTOR = "com.nd.pad.icr.network.adhoc.INetSdkService";

        /**
         * Offsets from FIRST_CALL_TRANSACTION, which is 1: start is 1 and isConnected is 1 + 21 =
         * 22. Client and service must use identical numbering, or a call lands on a different
         * method and its arguments are misread.
         */
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_join = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_disJoin = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_ensureAutoReconnect = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setTeacherId = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_createSessionId = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_sendCmd = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_sendDataBegin = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_sendDataUpdate = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_sendDataEnd = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_cancelSession = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_cancelReceive = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_pauseSession = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_resumeSession = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getCurrentTimeStamp = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getDeviceInfo = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_enableEciDebugLog = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getConnectedMasterId = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 21;

        /**
         * Attaching under DESCRIPTOR lets asInterface hand back this object itself when client and
         * service share a process, so calls skip parcelling entirely.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a Proxy; null for a null binder. */
        public static INetSdkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder is a local object attached under this exact
            // descriptor; the instanceof check sends any other local type to the Proxy path.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INetSdkService) {
                return (INetSdkService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // On success, every case reads in the Proxy's write order and writes the no-exception
            // marker before any result. That is the layout the Proxy's readException-then-read
            // sequence expects.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query without checking a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    String _ip = data.readString();
                    int _port = data.readInt();
                    // The ip is read before the port, and the boolean outcome is written as the
                    // int 1 or 0, which the Proxy decodes with != 0.
                    boolean _result = start(_ip, _port);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = stop();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_join: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = join();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_disJoin: {
                    data.enforceInterface(DESCRIPTOR);
                    // join and disJoin take no arguments; only the token precedes them in the
                    // request.
                    boolean _result = disJoin();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_ensureAutoReconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    // A void call still writes the no-exception marker, so the Proxy's
                    // readException can tell success from failure.
                    ensureAutoReconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTeacherId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _teacherId = data.readString();
                    setTeacherId(_teacherId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    // The new session id is returned as a long; the send and session-control calls
                    // below all take such an id as their first argument.
                    long _result = createSessionId();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_sendCmd: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    byte[] _data = data.createByteArray();
                    int _timeoutSecs = data.readInt();
                    // Reads the session id, the payload bytes and the timeout in that order, then
                    // returns the long result of sendCmd unchanged.
                    long _result = sendCmd(_sessionId, _data, _timeoutSecs);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_sendDataBegin: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    int _totalSize = data.readInt();
                    // Carries only the session id and the total size; no payload bytes travel in
                    // this call.
                    long _result = sendDataBegin(_sessionId, _totalSize);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_sendDataUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    byte[] _data = data.createByteArray();
                    int _offset = data.readInt();
                    // The offset is read after the byte array, matching Proxy.sendDataUpdate. It
                    // is an int, so offsets are limited to Integer.MAX_VALUE.
                    long _result = sendDataUpdate(_sessionId, _data, _offset);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_sendDataEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    byte[] _dataInfo = data.createByteArray();
                    int _timeoutSecs = data.readInt();
                    // Same layout as sendCmd: session id, bytes, timeout, and a long result.
                    long _result = sendDataEnd(_sessionId, _dataInfo, _timeoutSecs);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_cancelSession: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    // cancelSession, cancelReceive, pauseSession and resumeSession share one
                    // shape: a session id goes in, and nothing comes back but the no-exception
                    // marker.
                    cancelSession(_sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelReceive: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    cancelReceive(_sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseSession: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    pauseSession(_sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeSession: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    resumeSession(_sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentTimeStamp: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = getCurrentTimeStamp();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getDeviceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    CDeviceInfo _result = getDeviceInfo();
                    reply.writeNoException();
                    // A leading int marks presence: 1 followed by the two CDeviceInfo fields, or 0
                    // alone for null, which the Proxy checks before calling CREATOR.
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks this as a return value;
                        // CDeviceInfo.writeToParcel ignores flags and writes both ints either way.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the binder the client wrote. asInterface returns the
                    // local callback in the same process, wraps a remote one in an INetSdkCallback
                    // Proxy, or returns null when the client passed null.
                    INetSdkCallback _callback = INetSdkCallback.Stub.asInterface(data.readStrongBinder());
                    setCallback(_callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableEciDebugLog: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int counts as true, matching the 1 or 0 the Proxy writes.
                    boolean _enabled = data.readInt() != 0;
                    enableEciDebugLog(_enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getConnectedMasterId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getConnectedMasterId();
                    reply.writeNoException();
                    // A null result is carried as null by writeString, and readString restores it
                    // as null on the client.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isRunning();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isConnected();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default: {
                    // Unlisted codes fall through to Binder.onTransact, which serves the standard
                    // system codes and returns false otherwise.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Used by the client when the service runs in another process. Each call is two-way and
         * returns only after the service has replied, or fails with RemoteException.
         */
        private static class Proxy implements INetSdkService {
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
            public boolean start(String ip, int port) throws RemoteException {
                // Both parcels are taken from the pool and recycled in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    // The token must precede the arguments, because the Stub's enforceInterface
                    // reads it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ip);
                    _data.writeInt(port);
                    // Flags 0 means the caller blocks here until the service's start has returned.
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    // Rethrows any exception the Stub wrote. On success it consumes the marker, so
                    // the boolean int is next.
                    _reply.readException();
                    // Decodes the int back into a boolean: 1 gives true and 0 gives false, and any
                    // other non-zero value would also give true.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after recycling; the value was copied out inside the try.
                return _result;
            }

            @Override
            public boolean stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean join() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_join, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean disJoin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disJoin, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void ensureAutoReconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_ensureAutoReconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTeacherId(String teacherId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(teacherId);
                    mRemote.transact(Stub.TRANSACTION_setTeacherId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long createSessionId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_createSessionId, _data, _reply, 0);
                    _reply.readException();
                    // The session id is read as a long right after the success marker.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long sendCmd(long sessionId, byte[] data, int timeoutSecs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    // A null payload is written as length -1 and arrives as null in the Stub.
                    _data.writeByteArray(data);
                    // The timeout follows the bytes, matching the Stub's read order.
                    _data.writeInt(timeoutSecs);
                    mRemote.transact(Stub.TRANSACTION_sendCmd, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long sendDataBegin(long sessionId, int totalSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeInt(totalSize);
                    mRemote.transact(Stub.TRANSACTION_sendDataBegin, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long sendDataUpdate(long sessionId, byte[] data, int offset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeByteArray(data);
                    _data.writeInt(offset);
                    mRemote.transact(Stub.TRANSACTION_sendDataUpdate, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long sendDataEnd(long sessionId, byte[] dataInfo, int timeoutSecs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeByteArray(dataInfo);
                    _data.writeInt(timeoutSecs);
                    mRemote.transact(Stub.TRANSACTION_sendDataEnd, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void cancelSession(long sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    mRemote.transact(Stub.TRANSACTION_cancelSession, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelReceive(long sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    mRemote.transact(Stub.TRANSACTION_cancelReceive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseSession(long sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    mRemote.transact(Stub.TRANSACTION_pauseSession, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumeSession(long sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    mRemote.transact(Stub.TRANSACTION_resumeSession, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCurrentTimeStamp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentTimeStamp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public CDeviceInfo getDeviceInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CDeviceInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                    // A leading 0 means the service returned null, so CREATOR is called only when
                    // a 1 precedes the fields. Without this marker, a null result could not be
                    // told apart from a real one.
                    _result = _reply.readInt() != 0 ? CDeviceInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setCallback(INetSdkCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder, or null when no callback is given. For a local
                    // Stub that binder is the Stub itself, which the service then calls back
                    // through.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enableEciDebugLog(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0; the Stub treats any non-zero value as true.
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_enableEciDebugLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getConnectedMasterId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getConnectedMasterId, _data, _reply, 0);
                    _reply.readException();
                    // This is null when the service returned null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isRunning, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * The result arrives as a reply int. A RemoteException here means the call did not complete,
     * not that start returned false.
     */
    boolean start(String ip, int port) throws RemoteException;

    boolean stop() throws RemoteException;

    boolean join() throws RemoteException;

    boolean disJoin() throws RemoteException;

    void ensureAutoReconnect() throws RemoteException;

    void setTeacherId(String teacherId) throws RemoteException;

    /**
     * The id returned here is what the send and session-control methods take as sessionId.
     */
    long createSessionId() throws RemoteException;

    long sendCmd(long sessionId, byte[] data, int timeoutSecs) throws RemoteException;

    long sendDataBegin(long sessionId, int totalSize) throws RemoteException;

    long sendDataUpdate(long sessionId, byte[] data, int offset) throws RemoteException;

    long sendDataEnd(long sessionId, byte[] dataInfo, int timeoutSecs) throws RemoteException;

    void cancelSession(long sessionId) throws RemoteException;

    void cancelReceive(long sessionId) throws RemoteException;

    void pauseSession(long sessionId) throws RemoteException;

    void resumeSession(long sessionId) throws RemoteException;

    long getCurrentTimeStamp() throws RemoteException;

    /**
     * Can return null. Otherwise the Proxy builds a new CDeviceInfo from the reply on every call.
     */
    CDeviceInfo getDeviceInfo() throws RemoteException;

    /**
     * Passing null sends a null binder, which the Stub turns back into a null callback.
     */
    void setCallback(INetSdkCallback callback) throws RemoteException;

    void enableEciDebugLog(boolean enabled) throws RemoteException;

    String getConnectedMasterId() throws RemoteException;

    boolean isRunning() throws RemoteException;

    /**
     * Every method declares RemoteException, because a Proxy call fails with it when the service
     * process is gone or the transaction cannot be delivered.
     */
    boolean isConnected() throws RemoteException;
}
