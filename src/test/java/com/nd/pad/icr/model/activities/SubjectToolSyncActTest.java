/*
 * Drives an opened lesson page with two teacher commands of activity type 220, a sync start and
 * then a sync stop. It checks that each one reaches the page as a SyncCallback event, and that the
 * start moves the class into the subject-tool sync state.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class SubjectToolSyncActTest {

    @Test
    public void theTeachersSubjectToolReachesThePageUntilItStops() throws Exception {
        LessonPage lesson = new LessonPage().open();
        lesson.play("0 cmd 220 st-1 {\"source\":\"APP\",\"type\":\"start\",\"value\":{\"message\":\"m\",\"syncId\":\"s1\",\"pageName\":\"p1\"}}");
        // The JSON is matched with its quotes escaped a second time because it travels inside a
        // string argument of triggerEvent.
        assertTrue(lesson.shows("triggerEvent(\"SyncCallback\",\"{\\\"source\\\":\\\"APP\\\",\\\"type\\\":\\\"start\\\"", 5000));
        assertEquals(ClassState.SUBJECTTOOL_SYNC, ClassActManager.getInstance().getCurrentState());

        lesson.play("0 cmd 220 st-1 {\"source\":\"APP\",\"type\":\"stop\",\"value\":{\"message\":\"m\",\"syncId\":\"s1\",\"pageName\":\"p1\"}}");
        assertTrue(lesson.shows("triggerEvent(\"SyncCallback\",\"{\\\"source\\\":\\\"APP\\\",\\\"type\\\":\\\"stop\\\"", 5000));
    }
}
