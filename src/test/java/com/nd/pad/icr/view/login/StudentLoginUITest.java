/*
 * Plays a teacher who connects and begins class, then drives the student login form through the
 * Host script to check the form's own checks. A name starting with a digit is refused with a
 * single toast, and a valid name with no password asks for the password. Nothing is sent to the
 * teacher while the form refuses input. Ticking automatic login also ticks remember password.
 */
package com.nd.pad.icr.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class StudentLoginUITest {

    @Test
    public void theFormRefusesABadNameThenAMissingPasswordAndAutoLoginRemembersThePassword() throws Exception {
        // A Host printing to a null stream throws its log away, because this test reads only
        // toasts and views.
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play("1000 connect teacher-1",
                "500 " + Classroom.begin("1.11.0.5"),
                "2000 type User name = 1ann", "300 click Log in");
        host.launch();

        assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("A user name starts with a letter"), 30000));
        // A count of 1 shows that the bad name raised only the name toast and did not also raise
        // the password toast.
        assertEquals(1, ShadowToast.shownToastCount());
        host.play("0 type User name = ann", "300 click Log in");
        assertTrue(host.runUntil(() -> "Enter your password.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // An empty list shows that both refusals stayed on the device and no login message was
        // built.
        assertEquals(0, host.sentToTeacher().size());

        host.play("0 click Log in automatically");
        // Only the automatic-login box is clicked, so remember password being checked shows that
        // one box sets the other.
        assertTrue(host.runUntil(() -> ((CheckBox) host.top().findViewById(R.id.cb_remember_password)).isChecked(), 5000));
    }
}
