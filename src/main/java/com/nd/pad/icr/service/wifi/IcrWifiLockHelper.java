/*
 * Decides whether the device's Wi-Fi should be held on a saved network, and schedules the next
 * time to decide again. checkAndProcess locks the SSID and network id last stored by
 * saveCurrentWifiId through one shared WifiLocker when the in-class flag is set, or when the
 * class-time setting is on and the clock is inside the 8:00–18:00 window; otherwise it unlocks.
 * startRepeatCheck sets one wake-up alarm that starts ClassTimeCheckService at the next window
 * edge. It also registers a receiver that, on a clock or time zone change, runs the check again
 * and reschedules.
 */
package com.nd.pad.icr.service.wifi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.SharedPreferencePersister;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class IcrWifiLockHelper {

    /**
     * The single locker behind every static method here, so its lock state carries over from one
     * call to the next.
     */
    private static WifiLocker sLocker = new WifiLocker();

    private IcrWifiLockHelper() {

    }

    /**
     * The in-class flag takes precedence over both the setting and the clock; only when neither
     * applies is the lock released.
     */
    public static synchronized void checkAndProcess(Context context) {
        if (sIsInClass) {
            lockLatestWifi(context);
        } else if (isClassTimeLockEnabled() && isClassTimeNow()) {
            lockLatestWifi(context);
        } else {
            sLocker.unlock();
        }
    }

    private static void lockLatestWifi(Context context) {
        String ssid = getLatestSSID();
        // With no saved SSID nothing changes, so a lock that is already held stays in place rather
        // than being released.
        if (ssid != null) {
            int networkId = getLatestNetworkId();
            sLocker.lock(context, ssid, networkId);
        }
    }

    private static final int CLASS_TIME_BEGIN_HOUR = 8;

    private static final int CLASS_TIME_END_HOUR = 18;

    /**
     * Firing one second past the hour puts the check just outside the inclusive edge: at 18:00:01
     * isClassTimeNow is false, while at 8:00:01 it is true.
     */
    private static final int CLASS_TIME_TRIGGER_OFFSET_SECOND = 1;

    /**
     * Tracks registration so unregisterReceiver is only called for a registered receiver, which
     * Android otherwise rejects with an exception.
     */
    private static boolean sHasTimeChangedReceiverRegistered;

    private static BroadcastReceiver sTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("用户修改了时间，检测运行环境，重新设置检测时间。原因："
                            + (intent != null ? intent.getAction() : intent),
                    LogTag.LOCK_WIFI);
            // The pending alarm time was worked out under the old clock, so the state is rechecked
            // and the alarm rebuilt.
            checkAndProcess(context);
            startRepeatCheck(context);
            LogUtils.d("设置完毕", LogTag.LOCK_WIFI);
        }
    };

    private static IntentFilter sTimeChangedFilter = new IntentFilter();
    static {
        sTimeChangedFilter.addAction(Intent.ACTION_TIME_CHANGED);
        sTimeChangedFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    public static synchronized void startRepeatCheck(Context context) {
        final Context appContext = context.getApplicationContext();
        final AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        final Intent alarmIntent = new Intent(appContext, ClassTimeCheckService.class);
        // Request code 0 and an equal intent give the same PendingIntent as in earlier calls,
        // which is what lets cancel remove the old alarm.
        final PendingIntent pAlarmIntent = PendingIntent.getService(appContext, 0, alarmIntent, 0);

        // Cancel old schedule before setting the new one
        alarmMgr.cancel(pAlarmIntent);

        // Unregistered first so the re-registration at the end never leaves the receiver
        // registered twice.
        if (sHasTimeChangedReceiverRegistered) {
            appContext.unregisterReceiver(sTimeChangedReceiver);
            sHasTimeChangedReceiverRegistered = false;
        }

        // Example: at 7:30 the alarm is today 8:00:01, at 12:00 today 18:00:01, at 19:00 tomorrow
        // 8:00:01; at exactly 18:00:00 the window still counts, giving today 18:00:01.
        Calendar newDate = Calendar.getInstance();
        Calendar triggerDate;
        if (isClassTimeNow()) {
            triggerDate = new GregorianCalendar(newDate.get(Calendar.YEAR),
                    newDate.get(Calendar.MONTH),
                    newDate.get(Calendar.DAY_OF_MONTH),
                    CLASS_TIME_END_HOUR,
                    0,
                    CLASS_TIME_TRIGGER_OFFSET_SECOND);
            LogUtils.d("下一次检测设为今天下午6点", LogTag.LOCK_WIFI);
        } else {
            if (newDate.get(Calendar.HOUR_OF_DAY) >= CLASS_TIME_END_HOUR) {
                // Calendar.add rolls the month and year over, so the last day of a month goes to
                // the 1st of the next.
                newDate.add(Calendar.DAY_OF_MONTH, 1);
                LogUtils.d("下一次检测设为明天8点", LogTag.LOCK_WIFI);
            } else {
                LogUtils.d("下一次检测设为今天8点", LogTag.LOCK_WIFI);
            }
            triggerDate = new GregorianCalendar(newDate.get(Calendar.YEAR),
                    newDate.get(Calendar.MONTH),
                    newDate.get(Calendar.DAY_OF_MONTH),
                    CLASS_TIME_BEGIN_HOUR,
                    0,
                    CLASS_TIME_TRIGGER_OFFSET_SECOND);
        }
        // The alarm fires once; another call to startRepeatCheck is needed to schedule the next
        // boundary.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerDate.getTimeInMillis(), pAlarmIntent);
        appContext.registerReceiver(sTimeChangedReceiver, sTimeChangedFilter);
        sHasTimeChangedReceiverRegistered = true;
    }

    public static synchronized void stopRepeatCheck(Context context) {
        final Context appContext = context.getApplicationContext();
        final AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        final Intent alarmIntent = new Intent(appContext, ClassTimeCheckService.class);
        final PendingIntent pAlarmIntent = PendingIntent.getService(appContext, 0, alarmIntent, 0);
        alarmMgr.cancel(pAlarmIntent);

        if (sHasTimeChangedReceiverRegistered) {
            appContext.unregisterReceiver(sTimeChangedReceiver);
            sHasTimeChangedReceiverRegistered = false;
        }
    }

    /**
     * Nothing is written when Wi-Fi is not connected, so the last good values stay. commit writes
     * synchronously before returning.
     */
    public static synchronized void saveCurrentWifiId(Context context) {
        WifiLocker.WifiId wifiId = WifiLocker.getCurrentWifiId(context);
        if (wifiId != null) {
            SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("latest_ssid", wifiId.getSsid());
            editor.putInt("latest_network_id", wifiId.getNetworkId());
            editor.commit();
        } else {
            LogUtils.w("未连接Wifi或SSID为空，无法保存Wifi ID", LogTag.LOCK_WIFI);
        }
    }

    private static String getLatestSSID() {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        return sp.getString("latest_ssid", null);
    }

    private static int getLatestNetworkId() {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        // The sentinel default makes WifiLocker match on SSID alone.
        return sp.getInt("latest_network_id", WifiLocker.INVALID_NETWORK_ID);
    }

    /**
     * Kept only in memory, so it is false again after a process restart, unlike the class-time
     * setting.
     */
    private static boolean sIsInClass;

    public static synchronized void setInClass(boolean inClass) {
        sIsInClass = inClass;
    }

    public static synchronized void setIsClassTimeLockEnabled(boolean isEnabled) {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("lock_wifi_in_class_time", isEnabled);
        editor.commit();
    }

    public static synchronized boolean isClassTimeLockEnabled() {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        // Class-time locking counts as enabled until it is explicitly turned off.
        return sp.getBoolean("lock_wifi_in_class_time", true);
    }

    private static boolean isClassTimeNow() {
        Calendar cal = Calendar.getInstance();
        Calendar classBegin = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), CLASS_TIME_BEGIN_HOUR, 0, 0);
        Calendar classEnd = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), CLASS_TIME_END_HOUR, 0, 0);

        // Both edges are inclusive: 8:00:00 and 18:00:00 count as class time, while 18:00:00.001
        // does not. The device's default time zone is used.
        return !cal.before(classBegin) && !cal.after(classEnd);
    }
}
