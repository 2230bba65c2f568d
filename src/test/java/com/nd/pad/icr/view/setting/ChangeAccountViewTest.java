/*
 * Opens Change account from Settings, and while that form is open the teacher connects and begins
 * class. The on 203 line is the teacher's answer to the login. Typing alone must send nothing.
 * Clicking Log in must reach the lesson screen, and the first message to the teacher must carry
 * the typed user name.
 */
package com.nd.pad.icr.view.setting;

import static org.junit.Assert.assertEquals;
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
public class ChangeAccountViewTest {

    @Test
    public void aClassBegunWhileChangingTheAccountLogsTheNewStudentIn() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play("1000 click Settings", "500 click Change account", "500 connect teacher-1",
                "500 " + Classroom.begin("1.11.0.5"),
                "on 203 300 cmd 203 login-1 {\"uuid\":\"${uuid}\",\"resultCode\":0,\"userInfo\":{\"userId\":\"u2\"}}",
                "1000 type User name = bob", "200 type Password = pw1");
        host.launch();

        // Waits until the typed password appears in a window, so both typed lines have been played
        // before anything is clicked.
        assertTrue(host.runUntil(() -> Windows.shows("pw1"), 20000));
        // Nothing is sent before the click, so the message read at index 0 below is the one the
        // click caused.
        assertTrue(host.sentToTeacher().isEmpty());
        host.play("0 click Log in");
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 20000));
        assertEquals("bob", new JSONObject(host.sentToTeacher().get(0).getProperties()).getString("userName"));
    }
}
