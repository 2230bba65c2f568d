/*
 * Checks that the app asks an IP-lookup service whether its network is the school LAN, once at
 * start-up and again after a connectivity change. A LocalServer answers that one URL with a JSON
 * body whose is_lan value is read from the shared flag. Every other URL gets null.
 */
package com.nd.pad.icr.receiver;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(HostRunner.class)
public class WifiStateReceiverTest {

    @Test
    public void aNewNetworkIsAskedWhetherItIsTheSchoolsLan() throws Exception {
        // The handler reads the flag on each request, so setting it changes the next answer.
        AtomicBoolean lan = new AtomicBoolean(true);
        try (LocalServer server = new LocalServer(url -> url.equals("http://icr-service.example/v0.1/ip")
                ? ("{\"ip\":\"10.1.2.3\",\"is_lan\":" + lan.get() + "}").getBytes(StandardCharsets.UTF_8) : null)) {
            Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
            host.launch();
            // Start-up is only done once the wait screen is on top and the lookup URL has been
            // requested.
            assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI
                    && server.asked.contains("http://icr-service.example/v0.1/ip"), 20000));

            // The tablet moves to a network outside the school.
            lan.set(false);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // After the connectivity broadcast, the static isLan flag must turn false.
            assertTrue(host.runUntil(() -> !ExceptionSubmitter.isLan, 5000));
        }
    }
}
