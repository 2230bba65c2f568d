/*
 * Checks that back on the waiting screen opens an exit dialog instead of quitting. Cancel closes
 * the dialog and keeps the screen. A second back followed by Exit ends the app with status 0,
 * which ExitCatcher catches.
 */
package com.nd.pad.icr.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.host.ExitCatcher;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class ExitAppDialogHelperTest {

    @Test
    public void backAsksBeforeTheAppExits() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // The back step is queued before launch so that it plays after the app is already up.
        host.play("1000 back");
        host.launch();

        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        host.play("0 click Cancel");
        assertTrue(host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertTrue(host.top() instanceof StudentWaitTeacherUI);
        // ExitCatcher is in place only around the exit steps and is closed by try-with-resources
        // afterwards.
        try (ExitCatcher exit = new ExitCatcher()) {
            host.play("0 back", "300 click Exit");
            assertTrue(exit.runUntilExit(host, 5000));
            // status is cast to int so that assertEquals compares two ints rather than an int with
            // a boxed value.
            assertEquals(0, (int) exit.status);
        }
    }
}
