/*
 * Checks that the change-student broadcast stores a user name and password that the login screen
 * later fills in. The broadcast is sent once the app is at the wait screen. The test then expects
 * an exact toast and a callback broadcast. After a replayed teacher session opens the login
 * screen, it expects both fields to hold the values that were sent.
 */
package com.nd.pad.icr.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.nd.pad.icr.view.login.StudentLoginUI;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class ChangeStudentReceiverTest {

    @Test
    public void theStudentSetFromOutsideIsOfferedAtLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 20000));

        app.sendBroadcast(new Intent("com.nd.pad.icr.CHANGE_STUDENT").putExtra("userName", "ann").putExtra("userPwd", "secret"));
        // The toast must match this text exactly, punctuation included.
        assertTrue(host.runUntil(() -> "Student set to ann (password secret).".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Any broadcast with the callback action counts; its extras are not checked.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.nd.pad.icr.CHANGE_STUDENT_CALLBACK".equals(intent.getAction())));
        // Replays a scripted session: a teacher connect at 0, then the class begin built by
        // Classroom.begin at 500.
        host.play("0 connect teacher-1",
                "500 " + Classroom.begin("1.11.0.5"));
        assertTrue(host.runUntil(() -> host.top() instanceof StudentLoginUI, 5000));
        // Both fields are read from the activity on top, which must be the login screen by now.
        assertEquals("ann", ((TextView) host.top().findViewById(R.id.et_user_name)).getText().toString());
        assertEquals("secret", ((TextView) host.top().findViewById(R.id.et_user_password)).getText().toString());
    }
}
