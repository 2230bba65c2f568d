/*
 * Checks the round trip of a message box opened by the page. The page asks for a box whose one
 * button carries a callback, a scripted click presses that button, and the app must then fire the
 * callback's event back into the page.
 */
package com.nd.pad.icr.ui;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class IcrJsBridgeMessageBoxTest {

    @Test
    public void thePagesMessageBoxShowsAndItsButtonAnswersThePage() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 40000));
        // The click step finds the button by its label, so the button text here and the text in
        // the click step must match.
        host.play("0 page IcrJsBridge showMessageBox {\"item\":\"open\",\"value\":{\"text\":\"Well done\",\"button\":"
                        + "[{\"text\":\"Next\",\"style\":\"primary\",\"callback\":{\"eventName\":\"BoxClosed\",\"eventData\":{\"a\":1}}}]}}",
                "500 click Next");

        // The eventData object comes back as a JSON string passed as the second argument, which is
        // why its quotes are escaped inside the expected call.
        assertTrue(host.runUntil(() -> host.givenToPage().contains("NativeInterface.triggerEvent(\"BoxClosed\",\"{\\\"a\\\":1}\");"), 40000));
    }
}
