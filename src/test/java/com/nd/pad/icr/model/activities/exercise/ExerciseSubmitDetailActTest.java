/*
 * Sends a type 307 detail request to an exam page and has the page submit one answer file. It
 * checks that the 307 message sent to the teacher describes that file by the MD5 and byte size of
 * its contents.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;

@RunWith(HostRunner.class)
public class ExerciseSubmitDetailActTest {

    @Test
    public void theTeacherAsksForTheAnswerFilesAndGetsThem() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        lesson.play("0 cmd 307 ex-1 {\"type\":\"get_detail\",\"requestId\":\"q1\",\"extra\":\"e\"}");
        assertTrue(lesson.shows("triggerEvent(\"DispatcherH5\",\"{\\\"eventName\\\":\\\"SubmitDetail\\\"", 5000));

        byte[] answer = "the student's drawing".getBytes(StandardCharsets.UTF_8);
        lesson.play("0 page IcrJsBridge sendEvent {\"eventName\":\"SubmitDetail\",\"eventData\":{\"type\":\"submit\",\"value\":"
                + "{\"requestId\":\"q1\",\"answerFiles\":[{\"url\":\"" + LessonPage.file(answer) + "\",\"type\":\"png\"}]}}}");
        assertTrue(lesson.shows("app -> teacher: 307 ex-1", 5000));
        JSONObject file = new JSONObject(lesson.lastSent().getProperties()).getJSONArray("data").getJSONObject(0);
        assertEquals(LessonPage.md5(answer), file.getString("md5"));
        // The size is the byte count of the UTF-8 text, here that of the student's drawing string.
        assertEquals(answer.length, file.getInt("size"));
    }
}
