/*
 * Checks that a boot-completed broadcast brings the app to its initialised state without putting
 * any activity on top. A later launch must then reach the wait screen within 5000 ms. Each
 * runUntil call takes a condition and a limit in milliseconds, and its result is asserted.
 */
package com.nd.pad.icr.receiver;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class BootCompletedReceiverTest {

    @Test
    public void theAppIsReadyInTheBackgroundAfterTheTabletBoots() throws Exception {
        // Host output is discarded into a null stream.
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.boot();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertTrue(host.runUntil(() -> AppApplication.getAppContext().getHasInit(), 20000));
        // Nothing on top shows that the initialisation ran in the background.
        assertNull(host.top());
        // The student opens it: no unpacking, the wait screen at once.
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 5000));
    }
}
