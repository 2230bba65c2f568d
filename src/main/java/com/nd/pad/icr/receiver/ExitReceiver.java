/*
 * Shuts the app down on broadcast: the ad-hoc network clients are released first, then the whole
 * process ends with exit code 0.
 */
package com.nd.pad.icr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.pad.icr.network.adhoc.AdHocManager;

public class ExitReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 停止项目中和网络相关的client
		AdHocManager.getInstance().release();
		
		// 退出进程
		System.exit(0); 
	}
}
