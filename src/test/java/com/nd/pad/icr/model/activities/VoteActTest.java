/*
 * Sends a type 216 vote start whose single candidate carries one picture file. It checks that the
 * file is stored under the vote id and its MD5 and that the page is told of it. The page then
 * submits a choice, and the test checks that the result callback fires and that the choice is sent
 * to the teacher as the vote's properties.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(HostRunner.class)
public class VoteActTest {

    @Test
    public void theStudentVotesOnTheTeachersCandidates() throws Exception {
        LessonPage lesson = new LessonPage().open();
        byte[] picture = "a candidate's picture".getBytes(StandardCharsets.UTF_8);
        String md5 = LessonPage.md5(picture);

        lesson.play("0 data 216 vote-1 {\"id\":\"v1\",\"type\":\"start\",\"value\":{\"candidates\":[{\"files\":[{\"size\":"
                + picture.length + ",\"md5\":\"" + md5 + "\",\"type\":\".png\"}]}]}} " + LessonPage.file(picture));
        assertTrue(lesson.shows("triggerEvent(\"VoteCallback\"", 10000));
        // The path shows escaped slashes because the printed output carries it inside JSON.
        assertTrue(lesson.printed().contains("userdata\\/vote\\/v1\\/" + md5 + ".png"));
        assertTrue(new File("/sdcard/com.nd.pad.smartclass/userdata/vote/v1/" + md5 + ".png").exists());

        lesson.play("0 page IcrJsBridge sendEvent {\"eventName\":\"Vote\",\"eventData\":{\"item\":\"v1\",\"type\":\"submit\",\"value\":{\"choice\":0}}}");
        assertTrue(lesson.shows("triggerEvent(\"VoteResultCallback\"", 5000));
        // Only the value object of the page's submit is sent to the teacher, not the item or type.
        NetworkMessage vote = lesson.lastSent();
        assertEquals(216, vote.getActivityType());
        assertEquals("{\"choice\":0}", vote.getProperties());
    }
}
