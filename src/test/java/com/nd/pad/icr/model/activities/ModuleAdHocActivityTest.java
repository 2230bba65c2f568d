/*
 * Opens a lesson page and creates a "makeword" presenter through the page bridge. It then sends
 * the presenter a module message (type 1001) whose binary data packs an event name and a JSON
 * body. It checks that the page receives the event and that a presenter message is relayed back to
 * the teacher with the same properties.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@RunWith(HostRunner.class)
public class ModuleAdHocActivityTest {

    @Test
    public void aModulesMessagesTravelBetweenTeacherAndStudent() throws Exception {
        LessonPage lesson = new LessonPage().open();
        // initData is itself a JSON string, so its inner quotes are escaped twice.
        lesson.play("0 page IcrJsBridge createPresenter {\"presenterId\":\"makeword\",\"instanceId\":\"m1\",\"initData\":"
                + "\"{\\\"client\\\":\\\"Pad\\\",\\\"userID\\\":\\\"u1\\\",\\\"lessonId\\\":\\\"e1\\\",\\\"marginTop\\\":\\\"\\\",\\\"marginBottom\\\":\\\"\\\"}\"}");
        byte[] name = "GetAnswerContentNew".getBytes(StandardCharsets.UTF_8);
        byte[] message = "{\"needShow\":true}".getBytes(StandardCharsets.UTF_8);
        // The layout is two big-endian ints for the name and body lengths, then the name bytes,
        // then the body bytes. "GetAnswerContentNew" is 19 bytes and {"needShow":true} is 17, so
        // the buffer holds 8 + 19 + 17 = 44 bytes.
        byte[] event = ByteBuffer.allocate(8 + name.length + message.length)
                .putInt(name.length).putInt(message.length).put(name).put(message).array();
        lesson.play("0 cmd 1001 mod-1 {\"classSessionId\":\"session-1\"} " + LessonPage.file(event));
        // The expected call shows the event name mapped to "callSubmitAnswer" and the body passed
        // on unchanged.
        assertTrue(lesson.shows("triggerEvent(\"callSubmitAnswer\",\"{\\\"needShow\\\":true}\")", 5000));

        lesson.play("0 page IcrJsBridge sendToPresenter {\"instanceId\":\"m1\",\"type\":\"changeAnswerStatus\",\"data\":\"\"}");
        assertTrue(lesson.shows("app -> teacher: 1001", 5000));
        NetworkMessage relayed = lesson.lastSent();
        // The relayed message carries the same properties as the incoming command.
        assertEquals("{\"classSessionId\":\"session-1\"}", relayed.getProperties());
        // The first data block is decoded as UTF-8 and checked only for the event name, not for
        // its layout.
        assertTrue(new String(relayed.getData()[0], StandardCharsets.UTF_8).contains("AnswerStatusChangedNew"));
    }
}
