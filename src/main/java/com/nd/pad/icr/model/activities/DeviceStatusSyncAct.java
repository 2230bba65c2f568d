/*
 * Reports this device's battery percentage and free SD card space to the server as a
 * DeviceStateInfo command, but only when one of them crosses its threshold or when a
 * DeviceStatusSync request arrives. A battery receiver, registered in onBeforeStart and
 * unregistered in onFinish, keeps mBatteryEnergy current. That receiver and both message handlers
 * funnel into syncDeviceStatus, which records the values it sends. Later threshold checks compare
 * against those recorded values. Failed or timed-out sends are retried from the send callback, up
 * to three attempts in one chain. Two read-write locks guard the battery level and the
 * pending-request flag.
 */
package com.nd.pad.icr.model.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.state.DeviceStateInfo;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 类: DeviceStatusSyncAct <br/>
 * 描述: 设备状态同步Act <br/>
 * 功能: 设备状态同步Act <br/>
 * 用法: 设备状态同步Act <br/>
 */
@ClassAct(actType = ActType.DEVICE_STATUS_SYNC)
public final class DeviceStatusSyncAct extends BaseClassAct {

    private static final LogTag[] TAG = { LogTag.CLASS_ACTIVITY, LogTag.DEVICE_STATE_SYNC };

    /**
     * Passed as the timeout argument of sendCommand; its unit is defined by the network bridge.
     */
    private static final int TIME_OUT = 10;

    /**
     * Created in onBeforeStart; onFinish must unregister this same instance.
     */
    private BroadcastReceiver mBatInfoReveiver;

    /**
     * 低电量同步标准
     */
    private static final int BATTERY_ENERGY_SYNC_LEVEL = 21;

    /**
     * 电量未接收到，即为第一次接收，或TabPad重启
     */
    private static final int BATTERY_ENERGY_NOT_RECEIVED = -1;

    /**
     * 电量单位转换为百分比
     */
    private static final int BATTERY_ENERGY_UNIT_PERCENT = 100;
    
    /**
     * 上一次同步的电量
     */
    private int mLastBatteryEnergySyn = 0;
    
    /**
     * 上一次同步的sd卡剩余空间
     */
    private int mLastAvailableSpace = 0;

    /**
     * 磁盘空间同步标准 200M
     */
    private static final int DISK_FREE_SPACE_SYNV_LEVEL = 200;

    /**
     * 电量
     */
    private int mBatteryEnergy = BATTERY_ENERGY_NOT_RECEIVED;

    /**
     * Guards mBatteryEnergy. The read lock is reentrant, so syncDeviceStatus can take it again
     * while a caller already holds it.
     */
    private ReadWriteLock mLockBatteryEnergy = new ReentrantReadWriteLock(false);

    private ReadWriteLock mLockIsSyncCurrent = new ReentrantReadWriteLock(false);
    
    /**
     * Set by a DeviceStatusSync request and cleared only when a send succeeds; while true, every
     * battery broadcast triggers a sync.
     */
    private boolean mIsSyncCurrent = false;

    /**
     * 同步设备状态最大尝试次数
     */
    public static final int SYNC_DEVICESTATUS_MAX_COUNT = 3;
    /**
     * 同步设备状态失败次数，达到 SYNC_DEVICESTATUS_MAX_COUNT 后不再重试
     */
    private int mSyncDeviceStatusCount = 0;

    /**
     * Always returns true after registering the battery receiver.
     */
    @Override
    protected boolean onBeforeStart(final TriggerParams triggerParams) {
        // 注册电量广播
        mBatInfoReveiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing level extra reads as 0 and a missing scale as 100, which yields 0
                // percent.
                int energry = intent.getIntExtra("level", 0);
                int energryScale = intent.getIntExtra("scale", 100);
                try {
                    mLockBatteryEnergy.writeLock().lock();
                    // Integer percentage, e.g. level 45 with scale 50 gives 45*100/50 = 90, and
                    // level 1 with scale 3 truncates to 33.
                    mBatteryEnergy = energry * BATTERY_ENERGY_UNIT_PERCENT / energryScale;
                    LogUtils.d(TAG, "收到系统电量同步通知:" + mBatteryEnergy);
                } finally {
                    mLockBatteryEnergy.writeLock().unlock();
                }

                try {
                    mLockBatteryEnergy.readLock().lock();
                    // True only when the level crosses 21 in either direction relative to the last
                    // synced value, e.g. last 25 and now 20. Because mLastBatteryEnergySyn starts
                    // at 0, the first reading of 21 or more always counts as a change.
                    boolean energyChanged =((mLastBatteryEnergySyn < BATTERY_ENERGY_SYNC_LEVEL && (mBatteryEnergy >= BATTERY_ENERGY_SYNC_LEVEL))
                            || ((mLastBatteryEnergySyn >= BATTERY_ENERGY_SYNC_LEVEL) &&  (mBatteryEnergy < BATTERY_ENERGY_SYNC_LEVEL)));
                    // A pending DeviceStatusSync request forces a send even without a threshold
                    // crossing.
                    if(energyChanged || mIsSyncCurrent){
                        LogUtils.d(TAG, "BroadcastReceiver syncDeviceStatus");
                        syncDeviceStatus();
                    }
                } finally {
                    mLockBatteryEnergy.readLock().unlock();
                }
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away and mBatteryEnergy leaves -1 soon after start.
        AppApplication.getAppContext().registerReceiver(mBatInfoReveiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return true;
    }

    /**
     * 函数: onDeviceStatusSync <br/>
     * 描述: 同步设备状态 <br/>
     * 用法: 同步设备状态 <br/>
     * 
     * @param message
     *            响应消息
     */
    @MsgHandler(msgType = "DeviceStatusSync")
    public void onDeviceStatusSync(Message message) {
        LogUtils.d(TAG, "ActToAct onDeviceStatusSync");
        try {
            mLockBatteryEnergy.readLock().lock();
            try {
                mLockIsSyncCurrent.writeLock().lock();
                // The flag is set before the battery check. If no level has arrived yet, the sync
                // is deferred, and the first battery broadcast then sends it because the flag is
                // true.
                mIsSyncCurrent = true;
            } finally {
                mLockIsSyncCurrent.writeLock().unlock();
            }
            // Sending is skipped while the level is still -1, so a DeviceStateInfo never carries
            // an unknown battery value.
            if (BATTERY_ENERGY_NOT_RECEIVED != mBatteryEnergy) {
                LogUtils.d(TAG, "ActToAct DEVICE_STATUS_SYNC syncDeviceStatus");
                syncDeviceStatus();
            }
        } finally {
            mLockBatteryEnergy.readLock().unlock();
        }
    }
    
    /**
     * 函数: checkDiskFreeSpace <br/>
     * 描述: 检测磁盘剩余空间是否需要同步设备状态 <br/>
     * 用法: 检测磁盘剩余空间是否需要同步设备状态 <br/>
     * 
     * @param message
     *            响应消息
     */
    @MsgHandler(msgType = "CheckDiskFreeSpace")
    public void checkDiskFreeSpace(Message message) {
        LogUtils.d(TAG, "检测是否同步设备状态");
        // Syncs only when free space crosses 200 MB relative to the last synced value and a
        // battery level is known. Since mLastAvailableSpace starts at 0, the first check that
        // finds 200 MB or more syncs. The space is queried separately in each operand, so it may
        // be read twice.
        if(((mLastAvailableSpace < DISK_FREE_SPACE_SYNV_LEVEL && getSDCardAvailableSpaceWithMB() >= DISK_FREE_SPACE_SYNV_LEVEL)
                || mLastAvailableSpace >= DISK_FREE_SPACE_SYNV_LEVEL && getSDCardAvailableSpaceWithMB() < DISK_FREE_SPACE_SYNV_LEVEL)
                && BATTERY_ENERGY_NOT_RECEIVED != mBatteryEnergy){
            syncDeviceStatus();
        }
    }

    /**
     * 函数: syncDeviceStatus <br/>
     * 描述: 同步设备状态 <br/>
     * 用法: 同步设备状态 <br/>
     */
    private void syncDeviceStatus() {
        try {
            // The read lock is held while the info is built and the command is handed off, so the
            // battery value cannot change midway.
            mLockBatteryEnergy.readLock().lock();

            LogUtils.d(TAG, "同步设备状态");

            DeviceStateInfo info = new DeviceStateInfo();
            info.setEnergy(mBatteryEnergy);
            // These recorded values are the baselines that the threshold tests in the receiver and
            // in checkDiskFreeSpace compare against.
            mLastBatteryEnergySyn = mBatteryEnergy;
            // 设置本次同步的SD剩余存储空间
            mLastAvailableSpace = getSDCardAvailableSpaceWithMB();
            info.setDiskFreeSpace(mLastAvailableSpace);

            LogUtils.d(TAG, "" + IcrJsonUtils.toJson(info));

            NetworkMessage msg = new NetworkMessage();
            msg.setActivityType(getActivityType().getCode());
            msg.setActivityId("");
            msg.setProperties(IcrJsonUtils.toJson(info));

            // 发送Command
            activityManager.getNetworkBridge().sendCommand(msg, TIME_OUT, new IMessageSendCallback() {

                @Override
                public void onSendComplete(boolean isSuccess, int rspCode) {
                    if (isSuccess) {
                        // A success ends the retry chain and clears the pending request.
                        mSyncDeviceStatusCount = 0;
                        try {
                            mLockIsSyncCurrent.writeLock().lock();
                            mIsSyncCurrent = false;
                        } finally {
                            mLockIsSyncCurrent.writeLock().unlock();
                        }
                    } else {
                        LogUtils.d(TAG, "同步设备状态失败");
                        // The counter is shared by failures and timeouts. Starting from 0, the
                        // sends fail and the counter goes 1 and 2, each triggering a resend; the
                        // third failure reaches 3, so there are at most three sends, and the
                        // counter then resets for the next chain.
                        mSyncDeviceStatusCount++;
                        if(mSyncDeviceStatusCount < SYNC_DEVICESTATUS_MAX_COUNT){
                            // The resend rebuilds the info, so it carries the latest battery level
                            // and free space, not the values from the failed attempt.
                            syncDeviceStatus();
                        }else{
                            mSyncDeviceStatusCount = 0;
                            LogUtils.d(TAG, "重试同步设备状态失败！");
                        }
                    }
                }

                @Override
                public void onTimeOut() {
                    LogUtils.d(TAG, "同步设备状态超时");
                    // A timeout is counted and retried exactly like a failed send.
                    mSyncDeviceStatusCount++;
                    if(mSyncDeviceStatusCount < SYNC_DEVICESTATUS_MAX_COUNT){
                        syncDeviceStatus();
                    }else{
                        mSyncDeviceStatusCount = 0;
                        LogUtils.d(TAG, "重试同步设备状态失败！");
                    }
                }
            });
        } finally {
            mLockBatteryEnergy.readLock().unlock();
        }
    }

    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        // Pairs with the registration in onBeforeStart.
        AppApplication.getAppContext().unregisterReceiver(mBatInfoReveiver);
        return true;
    }

    /**
     * 获取Sd卡可用空间
     * 
     * @return 可用空间，单位MB
     */
    private int getSDCardAvailableSpaceWithMB() {
        // The value is in megabytes, the same unit as the 200 threshold.
        return FileUtils.getSDCardAvailableSpaceWithMB();
    }
}
