/*
 * Checks what happens once the lesson screen is up and the class state is TEACHING. The page's
 * onMainLoaded call must then make the app fire a Lesson event of type restore with item
 * STATE_TEACHING.
 */
package com.nd.pad.icr.ui;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class PlayerJsBridgeTest {

    @Test
    public void onceTheLessonHasLoadedThePageIsToldWhatTheClassIsDoing() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();
        // The lesson screen shows and the class-state sync tells that teaching is going on.
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI
                && ClassActManager.getInstance().getCurrentState() == ClassState.TEACHING, 40000));
        // The wait above comes first so that the state is already TEACHING when the page reports
        // it has loaded; the expected item depends on that state.
        host.play("0 page IcrBridge onMainLoaded {}");

        // The restore payload is a JSON string inside the event call, which is why its quotes are
        // escaped twice.
        assertTrue(host.runUntil(() -> host.givenToPage().contains(
                "NativeInterface.triggerEvent(\"Lesson\",\"{\\\"type\\\":\\\"restore\\\",\\\"item\\\":\\\"STATE_TEACHING\\\"}\");"), 40000));
    }
}
