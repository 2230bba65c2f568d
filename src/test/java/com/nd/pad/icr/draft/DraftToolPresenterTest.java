/*
 * Opens the draft tool as a student, writes one stroke with a finger, taps Clear, and then lets
 * the page's DoClearAll empty the draft. It checks that the draft holds no points, that the canvas
 * turned visible once, and that only one clear confirmation was asked for.
 */
package com.nd.pad.icr.draft;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertEquals;

import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(HostRunner.class)
public class DraftToolPresenterTest {

    @Test
    public void theStudentOpensTheDraftWritesWithAFingerAndThePageClearsIt() throws Exception {
        LessonPage page = new LessonPage();
        // The draft presenter is created with null init data.
        page.start("500 " + create("draft", "ENHANCE", null),
                "300 " + send("NativeDraft", "{\"enabled\":true,\"isButtonShow\":true}"),
                // The draft button, then the finger/stylus switch, then a stroke.
                "1000 draw 280,430 280,430",
                "1000 draw 152,54 152,54",
                "500 draw 50,200 80,220 120,260 160,300",
                "500 click Clear",
                "1000 " + send("DoClearAll", "{}"),
                "1000 click Clear",
                "500 " + send("DCE_GetPoint", "{}"));

        // DCE_GetPoint answers with an empty list once every stroke is cleared.
        assertEquals("[]", page.await("DCE_GetPoint", 1).get(0));
        // Exactly one DraftCanvasEvent, the draft turning visible, is expected over the whole run.
        assertEquals(Arrays.asList("{\"isVisible\":true}"), page.events("DraftCanvasEvent"));
        // Asked to confirm once: the second tap found the page cleared.
        assertEquals(1, page.events("ClearCheck").size());
    }
}
