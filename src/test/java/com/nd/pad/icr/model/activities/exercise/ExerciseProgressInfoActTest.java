/*
 * Sends a type 309 progress request to an exam page and checks that the page is asked with the
 * exam id and the earlier summary. It then has the page report progress and checks that a 309
 * message goes to the teacher with the new summary and the size of its data.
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
public class ExerciseProgressInfoActTest {

    @Test
    public void theTeacherGetsTheStudentsProgress() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        lesson.play("0 cmd 309 ex-1 {\"summary\":\"s0\"}");
        assertTrue(lesson.shows("triggerEvent(\"ExamProgress\",\"{\\\"type\\\":\\\"request\\\",\\\"value\\\":"
                + "{\\\"examId\\\":\\\"ex-1\\\",\\\"historySummary\\\":\\\"s0\\\"}}\")", 5000));

        lesson.play("0 page IcrJsBridge sendEvent {\"eventName\":\"ExamProgress\",\"eventData\":{\"type\":\"report\",\"value\":"
                + "{\"examId\":\"ex-1\",\"summary\":\"s1\",\"dataInfo\":[{\"type\":\"text\",\"data\":\"abc\"}]}}}");
        assertTrue(lesson.shows("app -> teacher: 309 ex-1", 5000));
        JSONObject report = new JSONObject(lesson.lastSent().getProperties());
        assertEquals("s1", report.getString("summary"));
        // The report's one data item, abc, is three bytes long, so its size is 3.
        assertEquals(3, report.getJSONObject("dataInfo").getJSONArray("data").getJSONObject(0).getInt("size"));
    }
}
