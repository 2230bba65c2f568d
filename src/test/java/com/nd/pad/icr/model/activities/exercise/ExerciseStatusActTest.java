/*
 * Has an exam page report a student status through the bridge. It checks that a type 308 message
 * goes to the teacher carrying only the status, with the exam id left out of the properties.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ExerciseStatusActTest {

    @Test
    public void thePageReportsTheStudentsStatus() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        lesson.play("0 page IcrJsBridge sendEvent {\"eventName\":\"ExamStatusReport\",\"eventData\":{\"type\":\"report\","
                + "\"value\":{\"examId\":\"ex-1\",\"status\":\"writing\"}}}");
        assertTrue(lesson.shows("app -> teacher: 308 ex-1", 5000));
        assertEquals("{\"status\":\"writing\"}", lesson.lastSent().getProperties());
    }
}
