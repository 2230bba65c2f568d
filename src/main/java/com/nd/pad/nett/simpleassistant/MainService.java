/*
 * Android bound service that ties two singleton modules to its lifetime and relays update state to
 * a remote client. On creation it initialises CommunicationModule and AssistantModule and
 * registers on the default EventBus. Binding starts communication, reads the key and service name
 * from the intent, and runs AssistantModule verification once SystemUtil is connected. Unbinding
 * stops communication and the service itself. The client installs an IUpdateSdkCallback through
 * the returned binder, and each UpdateStateChangeEvent posted on EventBus is forwarded to that
 * callback.
 */
package com.nd.pad.nett.simpleassistant;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.nd.pad.nett.simpleassistant.event.UpdateStateChangeEvent;
import com.nd.pad.nett.simpleassistant.module.AssistantModule;
import com.nd.pad.nett.simpleassistant.module.CommunicationModule;
import com.nd.pad.nett.simpleassistant.utils.SDKLogUtil;
import com.nd.pad.update.IUpdateSdkCallback;
import com.nd.pad.update.IUpdateSdkService;
import com.nd.romssdk.dev.SystemUtil;

import de.greenrobot.event.EventBus;

public class MainService extends Service {

    private static final String TAG = MainService.class.getSimpleName();

    /**
     * Remote client callback, null until the client calls setCallback on the binder or
     * setIUpdateSdkCallback is used; events that arrive before then are not forwarded.
     */
    private IUpdateSdkCallback mCallback;

    private CommunicationModule communicationModule;
    private AssistantModule assistantModule;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init(){
        // Registering makes EventBus deliver UpdateStateChangeEvent to onEvent; it is paired with
        // the unregister in release so the bus drops its reference when the service is destroyed.
        EventBus.getDefault().register(this);

        communicationModule = CommunicationModule.getInstance();
        communicationModule.init(this);

        assistantModule = AssistantModule.getInstance();
        assistantModule.init(this);
    }

    public IUpdateSdkCallback getCallback() {
        return mCallback;
    }

    public void setIUpdateSdkCallback(IUpdateSdkCallback callback){
        mCallback = callback;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release(){
        EventBus.getDefault().unregister(this);

        if (communicationModule != null) {
            communicationModule.release();
            communicationModule = null;
        }

        if (assistantModule != null) {
            assistantModule.release();
            assistantModule = null;
        }
    }


    /*
    重新绑定时重新读取密钥并校验
     */
    @Override
    public void onRebind(Intent intent) {
        SDKLogUtil.d("main service onRebind");
        if(null != intent) {
            // A rebind may carry a new key, so it replaces the stored one; an intent without the
            // extra sets key to null.
            key=intent.getStringExtra("autograph_key");
            SDKLogUtil.d(TAG, "get intent key, empty = " + (key == null || key.isEmpty()));
        }

        // Verification needs the SystemUtil connection; if that connection is not up yet,
        // verification waits for mSystemUtilConnection.onServiceConnected, which reads the same
        // key field.
        if (!SystemUtil.isConnected()) {
            SystemUtil.connect(this, mSystemUtilConnection);
        } else {
            AssistantModule.getInstance().updateVerify(key);
        }
    }

    /**
     * Most recent autograph_key from a bind or rebind intent, read later by the SystemUtil
     * connection callback.
     */
    private String key;
    @Override
    public IBinder onBind(Intent intent) {
        SDKLogUtil.d("main service onBind");
        // Communication starts on bind and is stopped again in onUnbind.
        communicationModule.start();

        if(null != intent) {
            key=intent.getStringExtra("autograph_key");
            SDKLogUtil.d(TAG, "get intent key, empty = " + (key == null || key.isEmpty()));

            assistantModule.setDefaultServiceName(intent.getStringExtra("service_name"));
        }

        if (!SystemUtil.isConnected()) {
            SystemUtil.connect(this, mSystemUtilConnection);
        } else {
            AssistantModule.getInstance().updateVerify(key);
        }

        return mStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind rather than onBind when a client binds
        // again; stopSelf lets the service be destroyed once nothing is bound.
        communicationModule.stop();
        stopSelf();
        return true;
    }

    private ServiceConnection mSystemUtilConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs verification with whatever key the latest bind or rebind stored.
            AssistantModule.getInstance().updateVerify(key);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Reconnects as soon as the system connection is lost and reuses this same callback,
            // so verification runs again when the connection returns.
            SystemUtil.connect(MainService.this, this);
        }
    };

    /**
     * Binder returned from onBind; its only operation stores the client's callback.
     */
    private IUpdateSdkService.Stub mStub= new IUpdateSdkService.Stub() {
        @Override
        public void setCallback(IUpdateSdkCallback callback) throws RemoteException {
            mCallback= callback;
        }
    };

    public void onEvent(UpdateStateChangeEvent event) {
        SDKLogUtil.d("UpdateProgress", String.format("update event:%d", event.getState()));

        if(null != mCallback) {
            try {
                // A RemoteException, for example when the client process has died, is printed and
                // the callback is kept.
                mCallback.updateState(event.getState(), event.getMsg());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
