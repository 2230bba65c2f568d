/*
 * Has an exam page submit an answer while a scripted teacher replies to the outgoing 302 with
 * result code 0. It checks the success callback and the request the teacher gets: activity id
 * ex-1, the page's submit time and an answer MD5.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;

@RunWith(HostRunner.class)
public class ExerciseSubmitActTest {

    @Test
    public void theStudentsAnswerReachesTheTeacher() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        lesson.play("on 302 100 cmd 302 ex-1 {\"resultCode\":0}",
                "0 page IcrJsBridge sendEvent {\"eventName\":\"Submit\",\"eventData\":{\"item\":\"submit\",\"value\":"
                        + "{\"answer\":\"A\",\"state\":\"done\",\"submitTimestamp\":1700000001000}}}");
        assertTrue(lesson.shows("triggerEvent(\"SubmitCallback\"", 5000));
        assertTrue(lesson.printed().contains("\\\"value\\\":{\\\"result\\\":true,\\\"message\\\":\\\"Submitted.\\\"}"));
        NetworkMessage submit = lesson.lastSent();
        assertEquals("ex-1", submit.getActivityId());
        JSONObject request = new JSONObject(submit.getProperties());
        assertEquals(1700000001000L, request.getLong("submitTimestamp"));
        // The MD5 covers the answer followed by the state, here A and done joined as Adone.
        assertEquals(LessonPage.md5("Adone".getBytes(StandardCharsets.UTF_8)), request.getString("answerMd5"));
    }
}
