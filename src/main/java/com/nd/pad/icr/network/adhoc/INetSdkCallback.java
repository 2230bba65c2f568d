/*
 * Defines the events the ad-hoc network service reports back, and the Binder code that carries
 * them between processes. A Proxy in the sending process turns each call into a Parcel holding an
 * interface token plus the arguments, and sends it under a fixed transaction code. The Stub in the
 * receiving process checks the token, reads the arguments in the same order, calls the matching
 * abstract method and writes the reply. Stub.asInterface picks either the local object or a Proxy
 * for a given binder. Both sides depend on the shared DESCRIPTOR and on the fixed numbering of the
 * codes.
 */
package com.nd.pad.icr.network.adhoc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events of the ad-hoc network service, called back into AdHocManager.
 */
public interface INetSdkCallback extends IInterface {

    abstract public static class Stub extends Binder implements INetSdkCallback {
        /**
         * Interface token that every Proxy call writes first and that each Stub case checks with
         * enforceInterface. A peer sending a different token gets a SecurityException, so both
         * sides must hold the same string.
         */
        private static final String DESCRIPTOR = "com.nd.pad.icr.network.adhoc.INetSdkCallback";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so onConnected is 1 and
         * onServiceClosed is 1 + 15 = 16. Sender and receiver must be built with the same
         * numbering, because inserting or reordering a code would dispatch calls to the wrong
         * method with misread arguments.
         */
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onDisconnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onCmdArrive = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onBroadcastArrive = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onDataArriveBegin = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDataArriveProgress = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onDataArriveComplete = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onDataArriveException = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onSendException = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onSendComplete = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onFileArriveBegin = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onFileArriveProgress = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onFileArriveComplete = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onFileArriveException = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onNetworkCongestion = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_onServiceClosed = IBinder.FIRST_CALL_TRANSACTION + 15;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on its binder finds it
         * and asInterface returns it directly when caller and callee share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a Proxy; null for a null binder. */
        public static INetSdkCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds only an object attached under exactly this descriptor. The
            // instanceof check sends any local interface of another type down the Proxy path as
            // well.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INetSdkCallback) {
                return (INetSdkCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so INetSdkService.Proxy.setCallback sends this very
            // object as the strong binder.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatches on the transaction code. Every case reads the arguments in exactly the
            // order the matching Proxy method wrote them, because a Parcel is read sequentially
            // and has no field names.
            switch (code) {
                // Answers the standard interface-descriptor query without a token check, so a
                // caller can learn which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnected: {
                    // Throws SecurityException before anything is read if the caller's token
                    // differs from DESCRIPTOR, so a mismatched peer never reaches onConnected.
                    data.enforceInterface(DESCRIPTOR);
                    String _teacherId = data.readString();
                    onConnected(_teacherId);
                    // Writes the success marker that the Proxy's readException consumes; an
                    // exception thrown by onConnected skips this line.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    String _teacherId = data.readString();
                    // The reason int follows the teacher id in the parcel, matching the write
                    // order in Proxy.onDisconnected.
                    int _reason = data.readInt();
                    onDisconnected(_teacherId, _reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCmdArrive: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    // createByteArray reads a length prefix and allocates a new array; a null
                    // array written by the sender comes back as null, so onCmdArrive can receive
                    // null data.
                    byte[] _data = data.createByteArray();
                    onCmdArrive(_sessionId, _data);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBroadcastArrive: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    byte[] _data = data.createByteArray();
                    // Same layout as onCmdArrive (session id, then byte array), but dispatched to
                    // onBroadcastArrive under its own code.
                    onBroadcastArrive(_sessionId, _data);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDataArriveBegin: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    byte[] _dataInfo = data.createByteArray();
                    int _totalSize = data.readInt();
                    // One of two callbacks that return a value. The int result is written after
                    // writeNoException, and Proxy.onDataArriveBegin reads it only after
                    // readException succeeds.
                    int _result = onDataArriveBegin(_sessionId, _dataInfo, _totalSize);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_onDataArriveProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    // Total size comes before received size. Both are ints, so sizes are limited
                    // to Integer.MAX_VALUE bytes.
                    int _totalSize = data.readInt();
                    int _recvSize = data.readInt();
                    onDataArriveProgress(_sessionId, _totalSize, _recvSize);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDataArriveComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    // The completed payload travels as a single byte array in this one
                    // transaction, unlike the progress event, which carries only sizes.
                    byte[] _data = data.createByteArray();
                    onDataArriveComplete(_sessionId, _data);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDataArriveException: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    // The error code is read before the message. The message can be null, since
                    // readString returns null for a null string written by the sender.
                    int _errorCode = data.readInt();
                    String _errorMsg = data.readString();
                    onDataArriveException(_sessionId, _errorCode, _errorMsg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendException: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    int _errorCode = data.readInt();
                    String _errorMsg = data.readString();
                    // Reports a failure on the sending side for the given session, using the same
                    // code-then-message layout as the arrive exceptions.
                    onSendException(_sessionId, _errorCode, _errorMsg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    onSendComplete(_sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileArriveBegin: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    String _filePath = data.readString();
                    byte[] _fileInfo = data.createByteArray();
                    int _totalSize = data.readInt();
                    // The second value-returning callback. The path is read before the info bytes
                    // and the total size, and the int result goes back to the caller after the
                    // success marker.
                    int _result = onFileArriveBegin(_sessionId, _filePath, _fileInfo, _totalSize);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_onFileArriveProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    int _totalSize = data.readInt();
                    int _recvSize = data.readInt();
                    onFileArriveProgress(_sessionId, _totalSize, _recvSize);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileArriveComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    String _filePath = data.readString();
                    // Carries the session id and a file path string, with no payload bytes, unlike
                    // onDataArriveComplete.
                    onFileArriveComplete(_sessionId, _filePath);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileArriveException: {
                    data.enforceInterface(DESCRIPTOR);
                    long _sessionId = data.readLong();
                    int _errorCode = data.readInt();
                    String _errorMsg = data.readString();
                    onFileArriveException(_sessionId, _errorCode, _errorMsg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNetworkCongestion: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only a status int is sent, with no session id, so this event is not tied to
                    // one transfer.
                    int _status = data.readInt();
                    onNetworkCongestion(_status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceClosed: {
                    data.enforceInterface(DESCRIPTOR);
                    // Carries just an int error code, with nothing about a session or teacher.
                    int _errCode = data.readInt();
                    onServiceClosed(_errCode);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this interface does not define go to Binder.onTransact, which handles
                    // the standard system codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements INetSdkCallback {
            /**
             * The remote binder that every call is sent through; asBinder returns it, so passing
             * the Proxy on passes the same remote object.
             */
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
            public void onConnected(String teacherId) throws RemoteException {
                // Both parcels come from the shared pool and are returned in the finally block, so
                // a RemoteException from transact or readException still recycles them.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first, because the Stub's enforceInterface reads
                    // it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(teacherId);
                    // Flags 0 makes this a two-way call: the thread waits here until the Stub has
                    // finished onConnected and filled _reply.
                    mRemote.transact(Stub.TRANSACTION_onConnected, _data, _reply, 0);
                    // Rethrows an exception the Stub wrote into the reply. On success it consumes
                    // the no-exception marker, so any result can be read next.
                    _reply.readException();
                } finally {
                    // After recycling, neither parcel may be touched, which is why results are
                    // copied into locals inside the try.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDisconnected(String teacherId, int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(teacherId);
                    // Written after the id to match the Stub's read order; writing it first would
                    // make the Stub read a string where an int is.
                    _data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onDisconnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCmdArrive(long sessionId, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    // writeByteArray writes the length and then the bytes, or -1 for null, which
                    // createByteArray on the other side turns back into null.
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_onCmdArrive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBroadcastArrive(long sessionId, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_onBroadcastArrive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int onDataArriveBegin(long sessionId, byte[] dataInfo, int totalSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeByteArray(dataInfo);
                    _data.writeInt(totalSize);
                    mRemote.transact(Stub.TRANSACTION_onDataArriveBegin, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, since the result follows the no-exception
                    // marker; reading it first would take that marker as the result.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after the finally block has recycled both parcels; the value was
                // already copied out.
                return _result;
            }

            @Override
            public void onDataArriveProgress(long sessionId, int totalSize, int recvSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeInt(totalSize);
                    // Sends the total before the received size, the order the Stub reads them. For
                    // example, 4096 total and 1024 received arrive there as totalSize 4096 and
                    // recvSize 1024.
                    _data.writeInt(recvSize);
                    mRemote.transact(Stub.TRANSACTION_onDataArriveProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDataArriveComplete(long sessionId, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_onDataArriveComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDataArriveException(long sessionId, int errorCode, String errorMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeInt(errorCode);
                    // A null message is allowed: writeString encodes it so that readString on the
                    // Stub side returns null.
                    _data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_onDataArriveException, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendException(long sessionId, int errorCode, String errorMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeInt(errorCode);
                    _data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_onSendException, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendComplete(long sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    mRemote.transact(Stub.TRANSACTION_onSendComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int onFileArriveBegin(long sessionId, String filePath, byte[] fileInfo, int totalSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeString(filePath);
                    // Path, then info bytes, then size: the Stub reads them in this same sequence.
                    _data.writeByteArray(fileInfo);
                    _data.writeInt(totalSize);
                    mRemote.transact(Stub.TRANSACTION_onFileArriveBegin, _data, _reply, 0);
                    _reply.readException();
                    // The int reply of onFileArriveBegin, read after readException just as in
                    // onDataArriveBegin.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onFileArriveProgress(long sessionId, int totalSize, int recvSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeInt(totalSize);
                    _data.writeInt(recvSize);
                    mRemote.transact(Stub.TRANSACTION_onFileArriveProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFileArriveComplete(long sessionId, String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_onFileArriveComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFileArriveException(long sessionId, int errorCode, String errorMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sessionId);
                    _data.writeInt(errorCode);
                    _data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_onFileArriveException, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onNetworkCongestion(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the status int follows the token.
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_onNetworkCongestion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceClosed(int errCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errCode);
                    // This is still a two-way call, so the sender waits until the receiver has
                    // handled the close event before it continues.
                    mRemote.transact(Stub.TRANSACTION_onServiceClosed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * When invoked from another process through the Stub, the implementation runs on a Binder
     * thread, not on the caller's thread.
     */
    void onConnected(String teacherId) throws RemoteException;

    void onDisconnected(String teacherId, int reason) throws RemoteException;

    void onCmdArrive(long sessionId, byte[] data) throws RemoteException;

    void onBroadcastArrive(long sessionId, byte[] data) throws RemoteException;

    /**
     * Its int result goes back to the sender through the reply parcel; this is one of only two
     * callbacks whose return value crosses the process boundary.
     */
    int onDataArriveBegin(long sessionId, byte[] dataInfo, int totalSize) throws RemoteException;

    void onDataArriveProgress(long sessionId, int totalSize, int recvSize) throws RemoteException;

    void onDataArriveComplete(long sessionId, byte[] data) throws RemoteException;

    void onDataArriveException(long sessionId, int errorCode, String errorMsg) throws RemoteException;

    void onSendException(long sessionId, int errorCode, String errorMsg) throws RemoteException;

    void onSendComplete(long sessionId) throws RemoteException;

    /**
     * Like onDataArriveBegin, this returns an int that the sender reads from the reply.
     */
    int onFileArriveBegin(long sessionId, String filePath, byte[] fileInfo, int totalSize) throws RemoteException;

    void onFileArriveProgress(long sessionId, int totalSize, int recvSize) throws RemoteException;

    void onFileArriveComplete(long sessionId, String filePath) throws RemoteException;

    void onFileArriveException(long sessionId, int errorCode, String errorMsg) throws RemoteException;

    void onNetworkCongestion(int status) throws RemoteException;

    /**
     * Every method declares RemoteException, because a Proxy call fails with it when the remote
     * process is gone.
     */
    void onServiceClosed(int errCode) throws RemoteException;
}
