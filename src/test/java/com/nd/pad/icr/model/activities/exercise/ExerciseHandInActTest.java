/*
 * Checks that a teacher's type 303 command with a stop time reaches the exam page as a successful
 * stop callback carrying a start time of 0 and the same stop time.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ExerciseHandInActTest {

    @Test
    public void theTeacherCollectsThePapers() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        lesson.play("0 cmd 303 ex-1 {\"stopTimestamp\":1700000002000}");
        assertTrue(lesson.shows("triggerEvent(\"ExamCallback\",\"{\\\"type\\\":\\\"stop\\\",\\\"value\\\":{\\\"result\\\":true,"
                + "\\\"data\\\":{\\\"startTimestamp\\\":0,\\\"stopTimestamp\\\":1700000002000", 5000));
    }
}
