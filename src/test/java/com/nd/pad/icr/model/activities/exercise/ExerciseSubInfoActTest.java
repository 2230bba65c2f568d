/*
 * Stops an exam and then sends a type 310 request for sub-question 1, checking that the page is
 * asked with the exam id. It then has the page answer and checks that a 310 message goes to the
 * teacher.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ExerciseSubInfoActTest {

    @Test
    public void theTeacherAsksForASubQuestionsAnswer() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        lesson.play("0 cmd 303 ex-1 {\"stopTimestamp\":1700000002000}", "0 cmd 310 ex-1 {\"subId\":\"1\"}");
        assertTrue(lesson.shows("triggerEvent(\"ExamSubInfo\",\"{\\\"item\\\":\\\"ex-1\\\"", 5000));

        lesson.play("0 page IcrJsBridge sendEvent {\"eventName\":\"ExamSubInfo\",\"eventData\":{\"item\":\"ex-1\",\"value\":"
                + "{\"subId\":\"1\",\"answer\":\"B\"}}}");
        assertTrue(lesson.shows("app -> teacher: 310 ex-1", 5000));
        // The page's subId reaches the teacher under the name subExamId.
        assertEquals("1", new JSONObject(lesson.lastSent().getProperties()).getString("subExamId"));
    }
}
