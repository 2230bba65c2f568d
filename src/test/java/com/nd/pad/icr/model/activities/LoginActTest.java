/*
 * Logs a student in and checks that the lesson screen opens and that the first message sent to the
 * teacher is the login request (type 203), carrying the user name and the class session id.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class LoginActTest {

    @Test
    public void theStudentLogsInAndTheLessonScreenOpens() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();

        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 30000));
        // Index 0 requires that nothing is sent before the login request.
        NetworkMessage login = host.sentToTeacher().get(0);
        assertEquals(203, login.getActivityType());
        JSONObject request = new JSONObject(login.getProperties());
        assertEquals("ann", request.getString("userName"));
        // The session id in the request ties the login to the class that began, "session-1".
        assertEquals("session-1", request.getString("classSessionId"));
    }
}
