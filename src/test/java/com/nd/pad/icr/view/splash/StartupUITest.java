/*
 * Launches the app with no script and no teacher, and checks that startup ends on the
 * wait-for-teacher screen with the app marked as initialised.
 */
package com.nd.pad.icr.view.splash;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class StartupUITest {

    @Test
    public void theStartEndsOnTheWaitForTeacherScreen() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.launch();

        assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 20000));
        assertTrue(AppApplication.getAppContext().getHasInit());
    }
}
