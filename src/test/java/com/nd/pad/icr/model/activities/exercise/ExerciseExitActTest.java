/*
 * Checks that a teacher's type 305 command during an exam reaches the page as an ExamCallback
 * event of type end.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ExerciseExitActTest {

    @Test
    public void theTeacherEndsTheExercise() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        lesson.play("0 cmd 305 ex-1 {}");
        assertTrue(lesson.shows("triggerEvent(\"ExamCallback\",\"{\\\"type\\\":\\\"end\\\"", 5000));
    }
}
