/*
 * A teacher on version 2.0.0 begins class while the app is on 1.11.0.19. The app shows a version
 * mismatch dialog and stays on the waiting screen. The first message it sends back carries
 * activity type 218.
 */
package com.nd.pad.icr.view.waitteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class StudentWaitTeacherUITest {

    @Test
    public void aTeacherOfAnotherVersionLeavesTheStudentWaitingWithTheVersionWarning() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play("1000 connect teacher-1",
                "500 " + Classroom.begin("2.0.0"));
        host.launch();

        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        // The update hint keeps the first two parts of the teacher's version: 2.0.0 becomes
        // v2.0.x.x.
        assertEquals("This app (version v1.11.0.19) does not match the teacher's (version 2.0.0). Please update to version v2.0.x.x.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertTrue(host.top() instanceof StudentWaitTeacherUI);
        assertEquals(218, host.sentToTeacher().get(0).getActivityType());
    }
}
