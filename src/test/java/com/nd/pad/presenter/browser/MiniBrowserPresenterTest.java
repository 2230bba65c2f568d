/*
 * Opens student_browser on a local page, taps its close button, and checks that the page was told
 * to load the URL and that the bar holding the button is hidden.
 */
package com.nd.pad.presenter.browser;

import static com.nd.pad.module.presenter.LessonPage.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class MiniBrowserPresenterTest {

    @Test
    public void theBrowserOpensThePageAndItsCloseButtonHidesIt() throws Exception {
        LessonPage page = new LessonPage();
        page.start("500 " + create("student_browser", "TOOLS", "{\"url\":\"file:///sdcard/lesson/links.html\"}"),
                // The close button, at the right end of the title bar.
                "1000 draw 288,24 288,24");
        // Waits until the tap has been played.
        page.host.runUntil(() -> page.printed().contains("student: draw"), 40000);
        // A condition that never holds just runs the app for 500 ms so the tap can take effect;
        // the false result is ignored.
        page.host.runUntil(() -> false, 500);

        assertTrue(page.printed().contains("app -> page: file:///sdcard/lesson/links.html"));
        // R here resolves to this package's R, which LibraryResourceIdTest shows shares ids with
        // the app's R.
        View title = (View) page.host.top().findViewById(R.id.btn_mb_close).getParent();
        assertEquals(View.GONE, ((View) title.getParent()).getVisibility());
    }
}
