/*
 * Checks that a teacher's type 304 command with empty properties reaches the exam page as an
 * ExamCallback of type result. It also checks that the printed output names exam ex-1, which can
 * only come from the command's activity id.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ExerciseResultActTest {

    @Test
    public void theTeacherPublishesTheResult() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        lesson.play("0 cmd 304 ex-1 {}");
        assertTrue(lesson.shows("triggerEvent(\"ExamCallback\",\"{\\\"type\\\":\\\"result\\\"", 5000));
        assertTrue(lesson.printed().contains("\\\"examId\\\":\\\"ex-1\\\""));
    }
}
