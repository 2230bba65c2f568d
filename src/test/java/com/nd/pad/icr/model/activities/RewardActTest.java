/*
 * Plays two incoming rewards (type 209) on an open lesson page and checks their notices. It then
 * has the page send a flower reward through the bridge and checks the callback result and the
 * outgoing reward message.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class RewardActTest {

    @Test
    public void rewardsPlayTheirAnimationsAndTheStudentSendsOne() throws Exception {
        LessonPage lesson = new LessonPage().open();
        // The first reward comes from the teacher with 3 flowers; the second is a thanks from the
        // student Bob.
        lesson.play("0 cmd 209 rew-1 {\"item\":\"FLOWER\",\"num\":3,\"sourceUserId\":\"t1\",\"sourceUserName\":\"Teacher\"}",
                "0 cmd 209 rew-2 {\"item\":\"THANKS\",\"num\":1,\"sourceUserId\":\"u2\",\"sourceUserName\":\"Bob\"}");
        assertTrue(lesson.shows("You got 3 flowers!", 5000));
        // The Bob notice gets a limit of 10000, twice that of the flower notice.
        assertTrue(lesson.shows("| Bob | OK", 10000));

        // The page asks to send 2 flowers to u2.
        lesson.play("0 page IcrJsBridge sendEvent {\"eventName\":\"Stuff\",\"eventData\":{\"item\":\"FLOWER\",\"value\":{\"num\":2,\"userIds\":[\"u2\"]}}}");
        assertTrue(lesson.shows("triggerEvent(\"StuffCallback\",\"{\\\"value\\\":{\\\"result\\\":true", 5000));
        NetworkMessage reward = lesson.lastSent();
        JSONObject request = new JSONObject(reward.getProperties());
        assertEquals(209, reward.getActivityType());
        assertEquals("u1", request.getString("sourceUserId"));
        // sourceUserId must be "u1" although the event names no sender, and targetUserIds takes u2
        // from the event's userIds.
        assertEquals("u2", request.getJSONArray("targetUserIds").getString(0));
    }
}
