/*
 * Logs a student in, scripts a disconnect and a reconnect of the teacher, and checks that the
 * lost-connection dialog shows over the lesson screen and goes away after the reconnect.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class NetworkStateActTest {

    @Test
    public void aLostTeacherShowsTheDisconnectDialogUntilHeIsBack() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.play("10000 disconnect teacher-1", "3000 connect teacher-1");
        host.launch();

        assertTrue(host.runUntil(() -> Windows.shows("Lost the connection to the teacher"), 40000));
        // The lesson screen stays on top while the dialog shows, so losing the connection does not
        // close the lesson.
        assertTrue(host.top() instanceof CoursewareDisplayUI);
        // The dialog must close within the 5000 limit after the reconnect.
        assertTrue(host.runUntil(() -> !Windows.shows("Lost the connection to the teacher"), 5000));
    }
}
