/*
 * Runs a login that the teacher refuses with result code 4 and confirms the prompt about a login
 * on another tablet. It checks that a second request goes out with forceLogin set and that the
 * success answer to it opens the lesson screen.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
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
public class LoginActForcedTest {

    @Test
    public void aStudentLoggedInElsewhereConfirmsAndLogsInByForce() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play("1000 connect teacher-1",
                "500 " + Classroom.begin("1.11.0.5"),
                "2000 type User name = ann", "200 type Password = secret", "500 click Log in");
        host.launch();

        // Waiting for exactly one sent message makes sure the first login request exists before
        // its fields are read.
        assertTrue(host.runUntil(() -> host.sentToTeacher().size() == 1, 20000));
        JSONObject first = new JSONObject(host.sentToTeacher().get(0).getProperties());
        assertFalse(first.getBoolean("forceLogin"));
        // The reply echoes the request's uuid to answer that request; code 4 leads to the "logged
        // in on another tablet" dialog.
        host.play("0 cmd 203 login-1 {\"uuid\":\"" + first.getString("uuid") + "\",\"resultCode\":4}");
        assertTrue(host.runUntil(() -> Windows.shows("This account is logged in on another tablet."), 5000));

        host.play("0 click OK");
        // The count moves from 1 to 2 after OK, so the forced request is the one at index 1.
        assertTrue(host.runUntil(() -> host.sentToTeacher().size() == 2, 5000));
        JSONObject forced = new JSONObject(host.sentToTeacher().get(1).getProperties());
        assertTrue(forced.getBoolean("forceLogin"));
        // This reply reuses the forced request's uuid, not the first one, and result code 0 with a
        // user id completes the login.
        host.play("0 cmd 203 login-1 {\"uuid\":\"" + forced.getString("uuid") + "\",\"resultCode\":0,\"userInfo\":{\"userId\":\"u1\"}}");
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 20000));
    }
}
