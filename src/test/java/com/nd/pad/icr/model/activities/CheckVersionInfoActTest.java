/*
 * Logs a student in with the usual classroom script but swaps its reply to command 233 for a
 * result of -2. It checks that a partly-compatible notice shows, that activity 211 goes to the
 * teacher only after the student taps to enter, and that the student's 233 message has type
 * upload.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;

@RunWith(HostRunner.class)
public class CheckVersionInfoActTest {

    @Test
    public void aPartlyCompatibleVersionIsConfirmedAndTheClassStateIsAskedFor() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // Drops the script's own reply to 233, so the line below is the only answer to that
        // command.
        host.play(Arrays.stream(Classroom.loggedIn()).filter(l -> !l.startsWith("on 233")).toArray(String[]::new));
        host.play("on 233 300 cmd 233 check-1 {\"type\":\"result\",\"content\":\"{\\\"result\\\":-2}\"}");
        host.launch();

        assertTrue(host.runUntil(() -> Windows.shows("works with the teacher's only in part"), 30000));
        // Before the tap, no 211 message has gone to the teacher.
        assertTrue(host.sentToTeacher().stream().noneMatch(m -> m.getActivityType() == 211));
        host.play("0 click Enter the class");
        assertTrue(host.runUntil(() -> host.sentToTeacher().stream().anyMatch(m -> m.getActivityType() == 211), 5000));
        // The first 233 message the student sent carries the properties {"type":"upload"}.
        assertEquals("{\"type\":\"upload\"}", host.sentToTeacher().stream()
                .filter(m -> m.getActivityType() == 233).findFirst().get().getProperties());
    }
}
