/*
 * Drives a makeword presenter as a student: a tap, a stroke, then a getStrokeData request. It
 * checks that the save after the stroke really holds the stroke and that the submit carries the
 * same data.
 */
package com.nd.pad.iclassroom.makeword;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nd.pad.icr.plugins.SmartHandWriting;
import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(HostRunner.class)
public class MakeWordPresenterTest {

    @Test
    public void theStrokeIsSavedAsWrittenAndSubmitted() throws Exception {
        LessonPage page = new LessonPage();
        page.start("500 " + create("makeword", "ENHANCE", "{\"client\":\"Student\",\"userID\":\"u1\",\"lessonId\":\"exam-1\","
                        + "\"marginTop\":\"\",\"marginBottom\":\"\"}"),
                // Finger writing on, then a stroke.
                "1000 draw 176,32 176,32",
                "1000 draw 50,200 80,220 120,260 160,300",
                "500 " + send("getStrokeData", "{}"));

        // Three getStrokeDataCallback messages are awaited: index 1 is the save after the stroke
        // and index 2 is the reply to the submit.
        List<String> saved = page.await("getStrokeDataCallback", 3);
        JSONObject afterStroke = new JSONObject(saved.get(1));
        assertEquals("savestate", afterStroke.getString("action"));
        SmartHandWriting answer = new SmartHandWriting(page.host.top());
        // The saved data is parsed back into a handwriting page, which proves the stroke is inside
        // it and not merely that some data came back.
        answer.parseStrokeData(afterStroke.getString("data"));
        assertFalse(answer.isPageEmpty());
        JSONObject submitted = new JSONObject(saved.get(2));
        assertEquals("submit", submitted.getString("action"));
        // The submit must carry exactly the data of the last save, so no stroke was lost or added
        // between the two.
        assertEquals(afterStroke.getString("data"), submitted.getString("data"));
        // Across both the tap and the stroke, exactly one startWriteCallback is expected.
        assertEquals(1, page.events("startWriteCallback").size());
    }
}
