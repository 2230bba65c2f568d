/*
 * Follows the same kick-and-history flow as LoginActHistoryTest, but the student unticks the
 * remember-password option before logging in, so choosing the history entry must not bring the
 * password back.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.icr.view.login.StudentLoginUI;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(HostRunner.class)
public class LoginActNoRememberTest {

    @Test
    public void aStudentWhoLoggedInWithoutRememberingThePasswordGetsNoPasswordFromTheHistory()
            throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before a line
        // can be inserted.
        List<String> lines = new ArrayList<>(Arrays.asList(Classroom.loggedIn()));
        // The student unticks "Remember password" just before "Log in".
        lines.add(lines.size() - 1, "100 click Remember password");
        // The edited list is handed back to play as an array, in the same order.
        host.play(lines.toArray(new String[0]));
        host.play("10000 cmd 213 kick-1 {}");
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 30000));
        assertTrue(host.runUntil(() -> host.top() instanceof StudentLoginUI, 20000));

        host.top().findViewById(R.id.iv_login_his).performClick();
        assertTrue(host.runUntil(() -> Windows.shows("Grade 3Class 1"), 5000));
        host.play("0 click Choose");
        // assertFalse on runUntil means the password must stay hidden for the whole 3000 limit
        // after the entry is chosen.
        assertFalse(host.runUntil(() -> Windows.shows("secret"), 3000));
    }
}
