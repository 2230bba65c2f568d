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

@RunWith(HostRunner.class)
public class WifiStateReceiverTest {

    @Test
    public void aNewNetworkIsAskedWhetherItIsTheSchoolsLan() throws Exception {
        try (LocalServer server = new LocalServer(url -> url.equals("http://icr-service.example/v0.1/ip")
                ? "{\"ip\":\"10.1.2.3\",\"is_lan\":false}".getBytes(StandardCharsets.UTF_8) : null)) {
            Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
            host.launch();
            assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 20000));
            int asked = server.asked.size();

            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(host.runUntil(() -> server.asked.size() > asked && !ExceptionSubmitter.isLan, 5000));
        }
    }
}
