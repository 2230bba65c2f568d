/*
 * Starts the debug update activity directly, switches it to the test environment and asks for an
 * update check. It then checks, through a local server, that an update request ending in env=test
 * was made and that the screen names the current environment.
 */
package com.nd.pad.icr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class DebugUpdateUtilsActivityTest {

    @Test
    public void aTesterSwitchesToTheTestServersAndChecksForAnUpdateThereAtOnce() throws Exception {
        // The handler gives null for every url. The test reads only server.asked, and
        // try-with-resources closes the server after the assertions.
        try (LocalServer server = new LocalServer(url -> null)) {
            Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
            host.launch();
            assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 20000));

            // Nothing in the app opens it: a tester starts it through its exported manifest entry.
            RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                    DebugUpdateUtilsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            assertTrue(host.runUntil(() -> host.top() instanceof DebugUpdateUtilsActivity, 5000));
            // Test is clicked before Check now, so the check already goes to the test servers.
            host.play("0 click Test", "300 click Check now");
            // Only the end of the URL is matched, so &env=test must be its last parameter.
            assertTrue(host.runUntil(() -> server.asked.stream().anyMatch(url -> url.endsWith("&env=test")), 10000));
            // The label is expected in the app's Chinese text, which says the current environment
            // is test.
            assertEquals("(当前环境为:测试)", ((TextView) host.top().findViewById(R.id.tv_current_env)).getText().toString());
        }
    }
}
