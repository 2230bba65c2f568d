/*
 * Starts InitBackgroundService when the device finishes booting; any other action reaching this
 * receiver is only logged.
 */
package com.nd.pad.icr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.pad.icr.service.InitBackgroundService;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

/**
 *  BootCompleted广播处理
 *  收到开机广播后启动后台初始化服务
 *
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("收到开机广播,启动后台服务", LogTag.APP_INIT);
        // The log above runs for every broadcast, but the service start happens only when the
        // action equals the boot-completed string.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Intent intentInit = new Intent(context,
                    InitBackgroundService.class);
            context.startService(intentInit);
        }
    }

}
