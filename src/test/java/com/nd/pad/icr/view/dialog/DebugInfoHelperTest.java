/*
 * Turns on the float window preference, gives the shadow WifiManager a connection and launches the
 * app. It checks the window's printed line of version code, version name, quoted SSID, IP address
 * and link speed. It then drops the active network, broadcasts the connectivity change and waits
 * for the network state view to turn grey.
 */
package com.nd.pad.icr.view.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.nd.pad.icr.utils.SharedPreferencePersister;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

@RunWith(HostRunner.class)
public class DebugInfoHelperTest {

    @Test
    public void theFloatWindowShowsTheVersionAndWifiAndGreysWhenTheWifiGoes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A tester has turned the float window on.
        SharedPreferencePersister.getDefaultSharedPreference().edit().putBoolean("enable_float_window", true).commit();
        // WifiInfo has no public constructor, so the shadow factory makes one, which is filled in
        // before it becomes the connection info.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("class-wifi");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setLinkSpeed(54);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        Host host = new Host(new PrintStream(shown, true));
        host.launch();

        // The SSID appears in quotes, and Mbps is appended to the link speed of 54.
        assertTrue(host.runUntil(() -> shown.toString().contains("1474 | 1.11.0.19 | \"class-wifi\" | 192.168.1.23 | 54Mbps"), 20000));
        // Clearing the active network alone changes no view. The broadcast that follows is what
        // lets receivers notice the change.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The float window is not part of an activity, so it is found among all window views as
        // the one that holds tv_ns.
        View state = WindowManagerGlobal.getInstance().getWindowViews().stream()
                .filter(window -> window.findViewById(R.id.tv_ns) != null).findFirst().get().findViewById(R.id.tv_ns);
        // The wait needs the background to be a plain ColorDrawable of exactly opaque grey
        // 0xff888888.
        assertTrue(host.runUntil(() -> state.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) state.getBackground()).getColor() == 0xff888888, 5000));
    }
}
