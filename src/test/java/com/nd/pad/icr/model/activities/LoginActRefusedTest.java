/*
 * Checks two refusals on the login screen. A user name that breaks the name rule is rejected with
 * a toast and nothing is sent, and a valid name answered with result code 2 shows a wrong-password
 * notice while the login screen stays on top.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.view.login.StudentLoginUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class LoginActRefusedTest {

    @Test
    public void anInvalidNameIsNotSentAndAWrongPasswordIsRefused() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // The reply with result code 2 is scripted from the start, yet the first attempt must
        // still send nothing.
        host.play("1000 connect teacher-1",
                "500 " + Classroom.begin("1.11.0.5"),
                "on 203 300 cmd 203 login-1 {\"uuid\":\"${uuid}\",\"resultCode\":2}",
                "2000 type User name = 1a", "200 type Password = secret", "500 click Log in");
        host.launch();

        // "1a" starts with a digit, which the name rule in the toast forbids.
        assertTrue(host.runUntil(() -> ShadowToast.showedToast("A user name starts with a letter and has 2 to 20 letters,"
                + " digits or underscores."), 20000));
        assertTrue(host.sentToTeacher().isEmpty());

        // Only the user name is typed again; the password "secret" from the first attempt is not
        // re-entered.
        host.play("0 type User name = ann", "0 click Log in");
        assertTrue(host.runUntil(() -> Windows.shows("Wrong password."), 5000));
        // One sent message shows that the invalid attempt never reached the teacher and that the
        // second attempt went out once.
        assertEquals(1, host.sentToTeacher().size());
        assertTrue(host.top() instanceof StudentLoginUI);
    }
}
