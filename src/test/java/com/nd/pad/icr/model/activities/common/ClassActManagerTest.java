/*
 * Writes a saved class state to the persister before launch, as if the app had been stopped while
 * user u1 was voting in session-1. It then launches into a logged-in classroom and checks that,
 * once the courseware screen is on top, the manager again holds exactly one vote activity.
 */
package com.nd.pad.icr.model.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.ability.persistence.DataPersister;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.LocalClassStateInfo;
import com.nd.pad.icr.model.waitteacher.LessonInfo;
import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(HostRunner.class)
public class ClassActManagerTest {

    @Test
    public void aStudentBackInHisClassAfterARestartGetsItsLocalStateBack() throws Exception {
        // What the app kept of session-1 before it was stopped: the student u1 was voting.
        LessonInfo lesson = new LessonInfo();
        lesson.setClassSessionId("session-1");
        ActivityStateInfo vote = new ActivityStateInfo();
        vote.setActivityId("vote-1");
        vote.setActivityType(ActType.VOTE.getCode());
        vote.setData("{}");
        LocalClassStateInfo kept = new LocalClassStateInfo();
        kept.setLessonInfo(lesson);
        kept.setClassState(ClassState.TEACHING);
        kept.setActivitiesState(Collections.singletonList(vote));
        DataPersister persister = new DataPersister();
        // The three keys fit together: the current session id session-1 names the
        // SessionData_session-1 entry, and u1 is the current user.
        persister.save("CurrentSessionId", "session-1");
        persister.save("CurrentUserId", "u1");
        // The cast to Object steers overload resolution to the save that takes an Object.
        persister.save("SessionData_session-1", (Object) kept);

        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // Lines of the scripted login that start with on 211 are dropped before playing, so that
        // step is absent from this run.
        host.play(Arrays.stream(Classroom.loggedIn()).filter(l -> !l.startsWith("on 211")).toArray(String[]::new));
        host.launch();

        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 30000));
        // Exactly one vote activity is expected, matching the single vote-1 entry that was saved.
        assertEquals(1, ClassActManager.getInstance().getCurrentActivityByType(ActType.VOTE).size());
    }
}
