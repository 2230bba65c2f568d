/*
 * Saves an account with automatic login through the settings screens, then begins a class. It
 * checks that the app logs in by itself and reaches the lesson screen, with the saved user name
 * and password in the first message sent to the teacher.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class LoginActAutoLoginTest {

    @Test
    public void aSavedAccountLogsInByItselfWhenTheClassBegins() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // The clicks open settings, change the account to bob with password pw1, tick automatic
        // login and confirm; the toast shows the change was saved before any class exists.
        host.play("1000 click Settings", "500 click Change account", "500 type User name = bob",
                "200 type Password = pw1", "300 click Log in automatically", "300 click Change account");
        host.launch();
        assertTrue(host.runUntil(() -> ShadowToast.showedToast("Account changed."), 20000));

        // This second script is played after launch; its "on 203" line answers the login request
        // with result code 0 and a user id.
        host.play("1000 connect teacher-1",
                "500 " + Classroom.begin("1.11.0.5"),
                "on 203 300 cmd 203 login-1 {\"uuid\":\"${uuid}\",\"resultCode\":0,\"userInfo\":{\"userId\":\"u2\"}}");
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 20000));
        // get(0) requires the automatic login request to be the first message the student sends.
        JSONObject login = new JSONObject(host.sentToTeacher().get(0).getProperties());
        assertEquals("bob", login.getString("userName"));
        assertEquals("pw1", login.getString("userPwd"));
    }
}
