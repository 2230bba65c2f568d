/*
 * Drives the app through a scripted teacher connection and class begin, then checks that the
 * student login screen opens and that the lesson's class id and the current session id were
 * stored. The host's log goes to a stream that discards everything, so only the assertions report
 * results.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.view.login.StudentLoginUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class ClassBeginActTest {

    @Test
    public void theTeacherBeginsAClassAndTheLoginScreenOpens() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play("1000 connect teacher-1",
                "500 " + Classroom.begin("1.11.0.5"));
        // The script is queued before launch, so the connect and begin lines run against the
        // freshly started app.
        host.launch();

        assertTrue(host.runUntil(() -> host.top() instanceof StudentLoginUI, 20000));
        // Both values are read only after the login screen is up, so they must already be set by
        // the time the begin command has been handled.
        assertEquals("class-1", ClassroomManager.getInstance().getSessionContext().getLessonInfo().getClassId());
        assertEquals("session-1", ClassActManager.getInstance().getPersistenceService().query("CurrentSessionId"));
    }
}
