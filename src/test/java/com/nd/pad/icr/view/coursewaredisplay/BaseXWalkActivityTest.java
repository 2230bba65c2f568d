/*
 * Captures what the host prints in order to check two message boxes from the page. One box has
 * only text. The other has two buttons, and clicking the one with a callback sends that callback's
 * event back to the page.
 */
package com.nd.pad.icr.view.coursewaredisplay;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class BaseXWalkActivityTest {

    @Test
    public void theLessonPagesMessageBoxShowsWithOrWithoutButtons() throws Exception {
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into the buffer at once, so shown.toString sees it
        // while the waits poll.
        Host host = new Host(new PrintStream(shown, true));
        host.play(Classroom.loggedIn());
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 30000));

        host.play("0 page IcrJsBridge showMessageBox {\"item\":\"open\",\"value\":{\"text\":\"Hello\",\"type\":\"common\"}}");
        // The trailing newline in the match means a longer text that merely starts with Hello
        // would not pass.
        assertTrue(host.runUntil(() -> shown.toString().contains("window dialog: Hello\n"), 5000));
        // The No button has no callback, and only Yes is clicked.
        host.play("0 page IcrJsBridge showMessageBox {\"item\":\"open\",\"value\":{\"text\":\"Sure?\",\"type\":\"common\","
                + "\"button\":[{\"text\":\"Yes\",\"callback\":{\"eventName\":\"yes\",\"eventData\":{\"a\":1}}},{\"text\":\"No\"}]}}",
                "300 click Yes");
        assertTrue(host.runUntil(() -> shown.toString().contains("app -> page: NativeInterface.triggerEvent(\"yes\",\"{\\\"a\\\":1}\");"), 5000));
    }
}
