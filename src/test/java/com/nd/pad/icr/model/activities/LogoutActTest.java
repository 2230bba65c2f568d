/*
 * Replaces the JVM's security manager so that the app's exit can be seen without ending the test
 * run. It then logs in without the state-sync reply, waits for the restore failure dialog and
 * clicks Exit. Last, it checks that a logout message (type 215) went out and that session-1 is
 * marked for no automatic login.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.Arrays;

@RunWith(HostRunner.class)
public class LogoutActTest {

    @Test
    public void aStudentLeavingAStuckRestoreLogsOutAndTheAppExits() throws Exception {
        // A one-element array lets the anonymous class set the flag, because a captured local must
        // be effectively final.
        boolean[] exited = {false};
        // The previous manager is kept so the finally block can put it back; it may be null.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission keeps the rest of the run working under this manager.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("the app exits");
            }
        });
        try {
            Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
            // Lines starting with "on 211" are dropped, so the state sync gets no scripted reply
            // and the restore is expected to fail.
            host.play(Arrays.stream(Classroom.loggedIn()).filter(l -> !l.startsWith("on 211")).toArray(String[]::new));
            host.launch();

            assertTrue(host.runUntil(() -> Windows.shows("Restoring the class state"), 30000));
            assertTrue(host.runUntil(() -> Windows.shows("The class state could not be restored."), 20000));
            host.play("0 click Exit");
            assertTrue(host.runUntil(() -> exited[0], 10000));
            // The logout message is checked after the exit, with a limit of only 1000.
            assertTrue(host.runUntil(() -> host.sentToTeacher().stream().anyMatch(m -> m.getActivityType() == 215), 1000));
            assertTrue(ClassroomManager.getInstance().isNoneAutoLoginClassSessionId("session-1"));
        } finally {
            // Putting the manager back in finally keeps later tests from running under the
            // exit-blocking one, even when an assertion fails.
            System.setSecurityManager(none);
        }
    }
}
