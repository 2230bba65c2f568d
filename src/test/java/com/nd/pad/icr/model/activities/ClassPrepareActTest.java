/*
 * Checks that a prepare command (type 200), arriving while a student is in class, ends that class:
 * the lesson screen comes up, then the end notice, and session-1 is marked expired.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class ClassPrepareActTest {

    @Test
    public void aTeacherPreparingAnotherClassEndsThisOne() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        // The command carries an empty JSON body, so the ending cannot depend on a session id in
        // the message itself.
        host.play("10000 cmd 200 prepare-1 {}");
        host.launch();

        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 30000));
        assertTrue(host.runUntil(() -> Windows.shows("The class is over."), 20000));
        // Unlike ClassEndActTest, the stored current session id is not checked here.
        assertTrue(ClassroomManager.getInstance().isExpiredClassSessionId("session-1"));
    }
}
