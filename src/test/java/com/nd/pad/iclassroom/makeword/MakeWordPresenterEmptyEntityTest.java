/*
 * Creates the makeword presenter with an empty init string and sends it a clean message. It then
 * checks that the bridge answered the send with success, so empty settings do not stop message
 * handling.
 */
package com.nd.pad.iclassroom.makeword;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertTrue;

import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class MakeWordPresenterEmptyEntityTest {

    @Test
    public void aPresenterCreatedWithoutSettingsStillTakesMessages() throws Exception {
        LessonPage page = new LessonPage();
        page.start("500 " + create("makeword", "ENHANCE", ""),
                "500 " + send("clean", ""));
        // Waits for any printed answer to the send, then checks that this answer reports success.
        page.host.runUntil(() -> page.printed().contains("IcrJsBridge.sendToPresenter answered"), 40000);
        assertTrue(page.printed().contains("IcrJsBridge.sendToPresenter answered {\"success\":true}"));
    }
}
