/*
 * Checks that the class-time check keeps the tablet on the Wi-Fi of its last class. At 7:00, a
 * connectivity change enables no network. Once the ClassTimeCheckService alarm has been fired at
 * 8:01, the next change must enable the remembered classroom network. The clock is set by changing
 * the default time zone rather than the time itself. The original zone is put back in finally.
 */
package com.nd.pad.icr.service.wifi;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nd.pad.icr.utils.SharedPreferencePersister;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(HostRunner.class)
public class ClassTimeCheckServiceTest {

    @Test
    public void atEightTheTabletIsKeptOnTheClassroomsWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // addNetwork returns the network ids that the stored preference and the current connection
        // use below.
        int classroom = wifi.addNetwork(network("\"class-wifi\""));
        int other = wifi.addNetwork(network("\"other\""));
        // The Wi-Fi of the last class on this tablet; now the tablet is on another one.
        SharedPreferencePersister.getDefaultSharedPreference().edit().putString("latest_ssid", "\"class-wifi\"")
                .putInt("latest_network_id", classroom).commit();
        // The connection info puts the tablet on the other network, not the stored classroom one.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("other");
        shadowOf(info).setNetworkId(other);
        shadowOf(wifi).setConnectionInfo(info);
        TimeZone zone = TimeZone.getDefault();
        try {
            clockShows(7, 0);
            Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
            host.launch();
            assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 20000));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The condition is never true, so this just lets the host run for 300 ms.
            host.runUntil(() -> false, 300);
            // At 7:00 no network may have been enabled.
            assertNull(shadowOf(wifi).getLastEnabledNetwork());

            // 8:01 falls after the alarm's eight o'clock, so firing it now finds the class time
            // begun.
            clockShows(8, 1);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // Fires the first scheduled alarm whose saved intent targets ClassTimeCheckService;
            // get() throws if no such alarm was scheduled.
            alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(alarm -> shadowOf(alarm.operation)
                    .getSavedIntent().getComponent().getClassName().equals(ClassTimeCheckService.class.getName())).findFirst().get());
            host.runUntil(() -> false, 300);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The pair's first value is the enabled network's id, which must be the classroom's.
            assertTrue(host.runUntil(() -> shadowOf(wifi).getLastEnabledNetwork() != null
                    && shadowOf(wifi).getLastEnabledNetwork().first == classroom, 5000));
        } finally {
            // Restores the zone even when an assertion fails, since the default zone is shared by
            // the whole JVM.
            TimeZone.setDefault(zone);
        }
    }

    private static WifiConfiguration network(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        return config;
    }

    /** Sets the default time zone so that the clock shows hour:minute now. */
    private static void clockShows(int hour, int minute) {
        // One day in milliseconds.
        long day = 24 * 3600_000L;
        // Time-of-day offset that turns the current UTC clock into hour:minute. For example, at
        // 10:30 UTC a request for 8:01 gives 481 minus 630, so -149 minutes.
        long offset = (hour * 60 + minute) * 60_000L - Math.floorMod(System.currentTimeMillis(), day);
        // Adding half a day, taking floorMod by a day and subtracting half a day folds the offset
        // into the range from -12 h up to but not including +12 h. An offset of +20 h becomes -4
        // h, the same clock time a day apart. The int cast is safe because 12 h is 43.2 million
        // ms.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(offset + day / 2, day) - day / 2), "school"));
    }
}
