/*
 * Logs a student in with a class state holding one roll-call activity (type 204), and checks that
 * the student is waiting for teaching once the restore dialog closes.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class NamedClassActTest {

    @Test
    public void aRollCallInTheClassStateLeavesTheStudentWaitingForTeaching() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // The state is a JSON array of activities; this one has empty data.
        host.play(Classroom.loggedInWithState("[{\"activityId\":\"roll-1\",\"activityType\":204,\"data\":\"\"}]"));
        host.launch();

        assertTrue(host.runUntil(() -> Windows.shows("Restoring the class state"), 30000));
        assertTrue(host.runUntil(() -> !Windows.shows("Restoring the class state"), 5000));
        // The roll call leaves the state at WAITING_FOR_TEACHING rather than TEACHING.
        assertEquals(ClassState.WAITING_FOR_TEACHING, ClassActManager.getInstance().getCurrentState());
    }
}
