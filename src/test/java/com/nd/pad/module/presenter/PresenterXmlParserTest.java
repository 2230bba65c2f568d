/*
 * Builds one createPresenter call for each of ten known presenter ids plus the unknown id
 * nonesuch, each with its own init data. It plays them after login through LessonPage and waits
 * until every call is answered. Then it counts answers with success true against success false.
 */
package com.nd.pad.module.presenter;

import static org.junit.Assert.assertEquals;

import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(HostRunner.class)
public class PresenterXmlParserTest {

    @Test
    public void everyPresenterOfTheXmlFilesIsCreatedByItsIdAndNoOther() throws Exception {
        // HashMap order is unspecified, so the calls play in any order; the test counts answers
        // and never relies on their order.
        Map<String, String> presenters = new HashMap<>();
        presenters.put("abacus", "{}");
        presenters.put("commoncanvas", "\"commoncanvas\"");
        presenters.put("draft", "{}");
        presenters.put("makeword", "{\"client\":\"Student\",\"userID\":\"u1\",\"marginTop\":\"\",\"marginBottom\":\"\"}");
        presenters.put("popularvote", "{}");
        presenters.put("rulers", "{\"type\":\"ruler\",\"instanceId\":\"rulers\"}");
        presenters.put("student_browser", "{\"url\":\"file:///sdcard/page.html\"}");
        presenters.put("subject", "{\"studentId\":\"u1\"}");
        presenters.put("tool_box_stu", "{\"menu\":[]}");
        presenters.put("writer", "{\"client\":\"Student\",\"userID\":\"u1\"}");
        presenters.put("nonesuch", "{}");
        List<String> lines = new ArrayList<>();
        // The instanceId equals the presenter id, so each call makes a separate instance rather
        // than reusing i1.
        for (Map.Entry<String, String> presenter : presenters.entrySet()) {
            Map<String, String> call = new HashMap<>();
            call.put("presenterId", presenter.getKey());
            call.put("instanceId", presenter.getKey());
            call.put("initData", presenter.getValue());
            lines.add("300 page IcrJsBridge createPresenter " + new JSONObject(call));
        }
        LessonPage page = new LessonPage();
        page.start(lines.toArray(new String[0]));
        // Splitting on the marker gives one more piece than there are answers, so with 11 calls
        // the wait ends at 12 pieces.
        page.host.runUntil(() -> page.printed().split("createPresenter answered").length > presenters.size(), 40000);

        // All ten ids of res/xml; nonesuch is in none of them.
        assertEquals(10, page.printed().split("createPresenter answered \\{\"success\":true").length - 1);
        // The one refusal is nonesuch, which none of the XML files names.
        assertEquals(1, page.printed().split("createPresenter answered \\{\"success\":false").length - 1);
    }
}
