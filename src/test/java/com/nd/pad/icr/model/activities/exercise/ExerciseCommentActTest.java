/*
 * Opens an exam page and sends a type 311 comment task carrying a classmate's answer file with its
 * MD5, then checks that the page gets the answer text with the classmate's name. The page then
 * submits a comment while a scripted teacher answers the outgoing 311 with result code 0. The test
 * checks the success callback, the MD5 of the comment text, and that no failure callback follows.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;

@RunWith(HostRunner.class)
public class ExerciseCommentActTest {

    @Test
    public void theStudentCommentsOnAClassmatesAnswer() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        byte[] answer = "Bob's answer".getBytes(StandardCharsets.UTF_8);
        lesson.play("0 data 311 ex-1 {\"type\":\"start\",\"startTimestamp\":1,\"targetUserId\":\"u2\",\"targetUserName\":\"Bob\","
                + "\"dataMd5\":\"" + LessonPage.md5(answer) + "\"} " + LessonPage.file(answer));
        assertTrue(lesson.shows("\\\"targetUserName\\\":\\\"Bob\\\",\\\"anonymous\\\":false,\\\"data\\\":\\\"Bob's answer\\\"", 10000));

        // Both lines go in one call with the scripted reply first, so the reply is in place before
        // the page's submit is sent.
        lesson.play("on 311 100 cmd 311 ex-1 {\"type\":\"submit_result\",\"requestId\":\"${requestId}\",\"resultCode\":0}",
                "0 page IcrJsBridge sendEvent {\"eventName\":\"Comment\",\"eventData\":{\"type\":\"submit\",\"value\":"
                        + "{\"requestId\":\"c1\",\"commentData\":\"good\",\"commentTimestamp\":1700000003000}}}");
        assertTrue(lesson.shows("triggerEvent(\"CommentCallback\",\"{\\\"type\\\":\\\"submit\\\",\\\"value\\\":"
                + "{\\\"requestId\\\":\\\"c1\\\",\\\"result\\\":true", 5000));
        JSONObject comment = new JSONObject(lesson.lastSent().getProperties());
        assertEquals(LessonPage.md5("good".getBytes(StandardCharsets.UTF_8)), comment.getString("commentDataMd5"));
        // The submit went through, so its 10 s timeout must not tell the page it failed later.
        assertFalse(lesson.shows("triggerEvent(\"CommentCallback\",\"{\\\"type\\\":\\\"submit\\\",\\\"value\\\":"
                + "{\\\"result\\\":false", 11000));
    }
}
