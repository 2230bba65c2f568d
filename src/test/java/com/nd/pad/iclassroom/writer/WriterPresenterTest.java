/*
 * Tests the writer presenter in two roles. As a student it saves each stroke, submits, tells the
 * teacher of the answer state and clips a ruler line to the answer canvas. Reopened as the
 * teacher's writer for the same exam, it takes a student's two-page answer from the class network
 * and stores each page under that student's id and page number.
 */
package com.nd.pad.iclassroom.writer;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static com.nd.pad.smartclass.host.LessonPage.file;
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

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.IntFunction;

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

        // Four getStrokeDataCallback messages are awaited. The next to last is the save after the
        // stroke and the last is the reply to the submit.
        List<String> saved = page.await("getStrokeDataCallback", 4);
        // The save after the stroke holds it.
        SmartHandWriting answer = new SmartHandWriting(page.host.top());
        // The save's data is an object of pages keyed by index, and page "0" holds the stroke.
        answer.parseStrokeData(new JSONObject(saved.get(saved.size() - 2)).getJSONObject("data").getString("0"));
        assertFalse(answer.isPageEmpty());
        assertEquals("submit", new JSONObject(saved.get(saved.size() - 1)).getString("action"));
        assertEquals(1, page.events("startWriteCallback").size());
        // An activity 1001 message that carries AnswerStatusChangedNew shows the student's answer
        // state was sent to the teacher.
        assertTrue(page.host.sentToTeacher().stream().anyMatch(m -> m.getActivityType() == 1001
                && new String(m.getData()[0], StandardCharsets.UTF_8).contains("AnswerStatusChangedNew")));

        // The ruler's line runs across the screen; the answer keeps the part on its 240 px canvas.
        JSONArray ends = new JSONArray(page.await("getPointsCallback", 1).get(0));
        // The line was sent from x=-20 to x=400. Clipped to the 240 px canvas its ends become 0
        // and 240.
        assertEquals(0, ends.getJSONObject(0).getInt("x"));
        assertEquals(240, ends.getJSONObject(1).getInt("x"));

        // The page opens the writer on the teacher's side, and a student's answer of two pages
        // comes in over the class network: each page is stored as its own page.
        byte[] name = "SendWriteContentNew".getBytes(StandardCharsets.UTF_8);
        // Each page's stroke_data is Base64 of plain text, so each stored file can be compared
        // with "page one" or "page two".
        byte[] twoPages = ("{\"examId\":\"exam-1\",\"user_id\":\"u2\",\"content\":["
                + "{\"page_number\":1,\"stroke_data\":\"" + Base64.getEncoder().encodeToString("page one".getBytes(StandardCharsets.UTF_8)) + "\"},"
                + "{\"page_number\":2,\"stroke_data\":\"" + Base64.getEncoder().encodeToString("page two".getBytes(StandardCharsets.UTF_8)) + "\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        // Destroying instance i1 comes first, then the writer is created again as TeacherPc.
        // startExam names exam-1, the same examId the incoming answer carries.
        page.host.play("500 page IcrJsBridge destroyPresenter {\"instanceId\":\"i1\"}",
                "500 " + create("writer", "ENHANCE", "{\"client\":\"TeacherPc\",\"userID\":\"teacher-1\",\"lessonId\":\"exam-1\"}"),
                "500 " + send("startExam", "{\"lessonId\":\"exam-1\"}"),
                "500 cmd 1001 mod-1 {\"classSessionId\":\"session-1\"} " + file(ByteBuffer.allocate(8 + name.length + twoPages.length)
                        .putInt(name.length).putInt(twoPages.length).put(name).put(twoPages).array()));
        // Reads the stored stroke file for student u2 and the given page number as text, or null
        // while nothing is stored.
        IntFunction<String> stored = number -> {
            DataStorge.WriterDataConfig page1or2 = new DataStorge.WriterDataConfig();
            page1or2.studentId = "u2";
            page1or2.pageNumber = number;
            byte[] strokes = DataStorge.getStorge().getStrokeFile(page1or2);
            return strokes == null ? null : new String(strokes, StandardCharsets.UTF_8);
        };
        // The wait ends once "page two" lands on either page, so a store under the wrong number
        // fails the asserts below instead of timing out.
        page.host.runUntil(() -> "page two".equals(stored.apply(1)) || "page two".equals(stored.apply(2)), 40000);
        assertEquals("page one", stored.apply(1));
        assertEquals("page two", stored.apply(2));
    }
}
