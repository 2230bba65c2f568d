/*
 * Draws a ruler line on a commoncanvas presenter, looks it up by one of its end points, then
 * clears the canvas and checks that no points remain. The instance id given at creation comes back
 * in each answer.
 */
package com.nd.pad.icr.commoncanvas;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertEquals;

import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class CommonCanvasPresenterTest {

    @Test
    public void aRulerLineIsDrawnFoundByItsEndAndCleared() throws Exception {
        LessonPage page = new LessonPage();
        // The init data is the JSON string "i1", which is the instance id the answers carry.
        page.start("500 " + create("commoncanvas", "ENHANCE", "\"i1\""),
                "300 " + send("CCE_DrawLine", "{\"beginPoint\":{\"x\":10,\"y\":10},\"endPoint\":{\"x\":100,\"y\":10}}"),
                "300 " + send("CCE_GetLine", "{\"point\":{\"x\":100,\"y\":10}}"),
                "300 " + send("CCE_Clear", "{}"),
                "300 " + send("CCE_GetPoint", "{}"));

        JSONObject lines = new JSONObject(page.await("CCE_GetLine", 1).get(0));
        assertEquals("i1", lines.getString("instanceId"));
        assertEquals(10, lines.getJSONArray("data").getJSONObject(0).getJSONObject("endPoint").getInt("x"));
        // Once CCE_Clear has run, the data list of CCE_GetPoint is empty.
        assertEquals("[]", new JSONObject(page.await("CCE_GetPoint", 1).get(0)).getJSONArray("data").toString());
    }
}
