package com.nd.pad.iclassroom.writer;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.plugins.SmartHandWriting;
import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(HostRunner.class)
public class WriterPresenterTest {

    @Test
    public void eachStrokeIsSavedToThePageAndRulerLinesAreClippedToTheAnswer() throws Exception {
        LessonPage page = new LessonPage();
        page.start("500 " + create("writer", "ENHANCE", "{\"client\":\"Student\",\"userID\":\"u1\",\"lessonId\":\"exam-1\","
                        + "\"instanceId\":\"i1\",\"isWhole\":true}"),
                // Finger writing on, then a stroke.
                "1000 draw 280,32 280,32",
                "1000 draw 50,200 80,220 120,260 160,300",
                "500 " + send("drawLine", "{\"writeModel\":1,\"points\":[{\"x\":-20,\"y\":100},{\"x\":400,\"y\":100}]}"),
                "500 " + send("getPointsInArea", "{}"),
                "500 " + send("getStrokeData", "{\"action\":\"submit\",\"needShow\":true}"));

        List<String> saved = page.await("getStrokeDataCallback", 4);
        // The save after the stroke holds it.
        SmartHandWriting answer = new SmartHandWriting(page.host.top());
        answer.parseStrokeData(new JSONObject(saved.get(saved.size() - 2)).getJSONObject("data").getString("0"));
        assertFalse(answer.isPageEmpty());
        assertEquals("submit", new JSONObject(saved.get(saved.size() - 1)).getString("action"));
        assertEquals(1, page.events("startWriteCallback").size());
        assertTrue(page.host.sentToTeacher().stream().anyMatch(m -> m.getActivityType() == 1001
                && new String(m.getData()[0], StandardCharsets.UTF_8).contains("AnswerStatusChangedNew")));

        // The ruler's line runs across the screen; the answer keeps the part on its 240 px canvas.
        JSONArray ends = new JSONArray(page.await("getPointsCallback", 1).get(0));
        assertEquals(0, ends.getJSONObject(0).getInt("x"));
        assertEquals(240, ends.getJSONObject(1).getInt("x"));
    }
}
