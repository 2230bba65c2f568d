package com.nd.pad.icr.service.wifi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm that IcrWifiLockHelper.startRepeatCheck sets at the start and the end of
 * class time: locks or unlocks the Wi-Fi for the new period and sets the next alarm.
 */
public class ClassTimeCheckService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IcrWifiLockHelper.checkAndProcess(this);
        IcrWifiLockHelper.startRepeatCheck(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
