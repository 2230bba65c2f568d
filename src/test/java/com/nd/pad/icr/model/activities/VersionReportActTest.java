/*
 * Launches the app against a scripted teacher that begins class with version 2.0.0.1. It checks
 * that the student is shown a version-mismatch window, and that the first message sent to the
 * teacher is a type 218 report naming the app's own version.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Windows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class VersionReportActTest {

    @Test
    public void aTeacherOfAnotherVersionGetsOursAndTheStudentIsTold() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play("1000 connect teacher-1",
                "500 " + Classroom.begin("2.0.0.1"));
        host.launch();

        assertTrue(host.runUntil(() -> Windows.shows("does not match the teacher's (version 2.0.0.1)"), 20000));
        assertTrue(host.runUntil(() -> !host.sentToTeacher().isEmpty(), 2000));
        NetworkMessage report = host.sentToTeacher().get(0);
        assertEquals(218, report.getActivityType());
        assertEquals("1.11.0.19", new JSONObject(report.getProperties()).getString("versionName"));
    }
}
