/*
 * Runs a quick-answer round (type 217) on a teaching lesson page. A start command shows the
 * prompt, tapping the answer button sends an update with the round's id, and an end command naming
 * the student shows the success hint.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ResponderActTest {

    @Test
    public void theStudentAnswersFirstAndSeesTheSuccess() throws Exception {
        LessonPage lesson = new LessonPage().teaching();
        lesson.play("0 cmd 217 resp-1 {\"id\":\"r1\",\"type\":\"start\",\"timestamp\":0}");
        assertTrue(lesson.shows("Tap to answer!", 5000));

        // The button is clicked directly on the top screen's view, found by id.
        lesson.host.top().findViewById(R.id.ib_respond).performClick();
        assertTrue(lesson.shows("app -> teacher: 217", 5000));
        NetworkMessage respond = lesson.lastSent();
        assertEquals("r1", new JSONObject(respond.getProperties()).getString("id"));
        // The update carries the start command's id "r1" and the type "update".
        assertEquals("update", new JSONObject(respond.getProperties()).getString("type"));

        lesson.play("0 cmd 217 resp-1 {\"id\":\"r1\",\"type\":\"end\",\"student\":[{\"userId\":\"u1\",\"index\":1}]}");
        View success = lesson.host.top().findViewById(R.id.iv_success_hint);
        // The end command lists user u1 at index 1, after which the success hint must become
        // visible.
        assertTrue(lesson.host.runUntil(() -> success.isShown(), 5000));
    }
}
