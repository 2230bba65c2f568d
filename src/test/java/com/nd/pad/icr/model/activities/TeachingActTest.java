/*
 * Launches the app into a logged-in classroom whose stored activity state holds one activity of
 * type 204, then sends a teach command of type 206. It checks that the class passes through
 * waiting-for-teaching into teaching, and that the teaching state is then written to persistence
 * under the session key.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.LocalClassStateInfo;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class TeachingActTest {

    @Test
    public void theTeacherStartsTeachingAndTheStateIsKept() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedInWithState("[{\"activityId\":\"roll-1\",\"activityType\":204,\"data\":\"\"}]"));
        host.play("12000 cmd 206 teach-1 {}");
        host.launch();

        ClassActManager acts = ClassActManager.getInstance();
        assertTrue(host.runUntil(() -> acts.getCurrentState() == ClassState.WAITING_FOR_TEACHING, 30000));
        assertTrue(host.runUntil(() -> acts.getCurrentState() == ClassState.TEACHING, 15000));
        // The state is kept after it changes, on the thread that took the command.
        assertTrue(host.runUntil(() -> {
            // The query can return null until the write happens, so the check polls and treats
            // null as not yet kept.
            LocalClassStateInfo kept = acts.getPersistenceService().query("SessionData_session-1", LocalClassStateInfo.class);
            return kept != null && kept.getClassState() == ClassState.TEACHING;
        }, 5000));
    }
}
