/*
 * Sends a page event whose eventData is a JSON string describing a FLOWER for user u2. It checks
 * that the app turns this into a message to the teacher with activity type 209 and the sender
 * filled in, and that the page is answered with success true.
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
public class IcrJsBridgeSendEventTest {

    @Test
    public void aStudentsEventFromThePageReachesTheTeacher() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 40000));
        // eventData is itself a string of JSON, so it is escaped twice: once for this Java literal
        // and once inside the outer JSON.
        host.play("0 page IcrJsBridge sendEvent {\"eventName\":\"Stuff\",\"eventData\":"
                + "\"{\\\"item\\\":\\\"FLOWER\\\",\\\"value\\\":{\\\"num\\\":2,\\\"userIds\\\":[\\\"u2\\\"],\\\"isAnonymous\\\":false}}\"}");

        // userIds from the page come back as targetUserIds, and the source user fields come from
        // the logged-in classroom. The match is on a substring, so the order of these keys in the
        // properties matters.
        assertTrue(host.runUntil(() -> host.sentToTeacher().stream().anyMatch(m -> m.getActivityType() == 209
                && m.getProperties().contains("\"num\":2,\"sourceUserId\":\"u1\",\"sourceUserName\":\"Ann\",\"targetUserIds\":[\"u2\"]")), 40000));
        assertTrue(host.givenToPage().contains("IcrJsBridge.sendEvent answered {\"success\":true}"));
    }
}
