/*
 * Checks that an opened lesson page first receives the toolbox configuration as a
 * ToolsConfigLoaded event, and then gets a teacher's type 232 tool-state command forwarded as
 * ToolsStateChanged.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ToolboxControlActTest {

    @Test
    public void thePageGetsTheToolboxAndTheTeachersToolStates() throws Exception {
        LessonPage lesson = new LessonPage().open();
        assertTrue(lesson.shows("triggerEvent(\"ToolsConfigLoaded\",\"{\\\"menu\\\":[{\\\"key\\\":\\\"sub_tools\\\"", 5000));

        lesson.play("0 cmd 232 tb-1 {\"toolState\":{\"rulers\":false}}");
        // The match runs to the closing parenthesis, so the whole toolState object must come
        // through unchanged.
        assertTrue(lesson.shows("triggerEvent(\"ToolsStateChanged\",\"{\\\"toolState\\\":{\\\"rulers\\\":false}}\")", 5000));
    }
}
