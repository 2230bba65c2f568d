/*
 * Checks that the exit broadcast ends the app with exit status 0 once it has reached the wait
 * screen.
 */
package com.nd.pad.icr.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.host.ExitCatcher;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class ExitReceiverTest {

    @Test
    public void theExitBroadcastEndsTheApp() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 20000));

        // The catcher is closed by try-with-resources when the check ends. status is unboxed for
        // the comparison, so a missing status throws instead of failing the assert.
        try (ExitCatcher exit = new ExitCatcher()) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.nd.pad.icr.EXIT"));
            assertTrue(exit.runUntilExit(host, 5000));
            assertEquals(0, (int) exit.status);
        }
    }
}
