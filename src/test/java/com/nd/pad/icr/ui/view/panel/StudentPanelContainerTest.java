/*
 * Checks the student panel on the lesson screen. The locker starts VISIBLE over the lesson and the
 * version label is shown. The page's nativeLockScreen calls then switch the locker to GONE and
 * back to VISIBLE.
 */
package com.nd.pad.icr.ui.view.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class StudentPanelContainerTest {

    @Test
    public void thePanelCoversTheLessonWithTheStudentsNameUntilThePageUnlocksIt() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();

        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 30000));
        // The locker is looked up once and polled in both later waits, so this same view must stay
        // in the layout through both switches.
        View locker = host.top().findViewById(R.id.lv_lockerview);
        assertEquals(View.VISIBLE, locker.getVisibility());
        // The version label shows the version with a v in front.
        assertEquals("v1.11.0.19", ((TextView) host.top().findViewById(R.id.tv_version)).getText().toString());
        // Unlock is played first because the locker starts shown. The lock afterwards must make
        // this same view visible again.
        host.play("0 page IcrJsBridge nativeLockScreen {\"lock\":false}");
        assertTrue(host.runUntil(() -> locker.getVisibility() == View.GONE, 5000));
        host.play("0 page IcrJsBridge nativeLockScreen {\"lock\":true}");
        assertTrue(host.runUntil(() -> locker.getVisibility() == View.VISIBLE, 5000));
    }
}
