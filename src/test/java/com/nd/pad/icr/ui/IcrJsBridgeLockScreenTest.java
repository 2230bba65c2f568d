/*
 * Drives the logged-in app to the lesson screen and then scripts the page's nativeLockScreen
 * bridge call twice. It checks that the locker view appears on lock true and is taken out of
 * layout on lock false.
 */
package com.nd.pad.icr.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;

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
public class IcrJsBridgeLockScreenTest {

    @Test
    public void thePageLocksAndUnlocksTheScreen() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 40000));
        host.play("0 page IcrJsBridge nativeLockScreen {\"lock\":true}");

        // isShown is true only when the locker and every ancestor are visible, so this proves the
        // lock is really on screen and not just flagged.
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.lv_lockerview).isShown(), 5000));
        host.play("0 page IcrJsBridge nativeLockScreen {\"lock\":false}");
        // Unlocking must leave the locker GONE, so a locker that was only made INVISIBLE would
        // fail this wait.
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.lv_lockerview).getVisibility() == View.GONE, 5000));
    }
}
