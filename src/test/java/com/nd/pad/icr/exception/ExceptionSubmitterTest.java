/*
 * Checks that when the ip service reports the device is off the school LAN, a teacher's class-end
 * command that arrives with no class going on shows up as an invalid-class-state event in the
 * CloudAtlas log.
 */
package com.nd.pad.icr.exception;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(HostRunner.class)
public class ExceptionSubmitterTest {

    @Test
    public void offTheSchoolsLanAFaultyTeacherCommandIsReported() throws Exception {
        // The local server answers only the ip lookup url, with a non-LAN address; every other url
        // gets null.
        try (LocalServer server = new LocalServer(url -> url.equals("http://icr-service.example/v0.1/ip")
                ? "{\"ip\":\"10.1.2.3\",\"is_lan\":false}".getBytes(StandardCharsets.UTF_8) : null)) {
            // The host's printed output is discarded.
            Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
            // A class end with no class going on.
            host.play("2000 connect teacher-1", "500 cmd 210 end-1 {}");
            // The connection and command are queued before launch.
            host.launch();

            assertTrue(host.runUntil(() -> ShadowLog.getLogsForTag("CloudAtlas").stream()
                    .anyMatch(log -> log.msg.startsWith("event CLASS_END_CLASS_END_INVALID_CLASS_STATE")), 20000));
        }
    }
}
