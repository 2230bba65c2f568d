/*
 * Creates the student toolbox with a Tools group holding Rulers, plus a Browser entry. It shows
 * the toolbox, enables the group, taps the toolbox button and opens Rulers, then expects a
 * StudentToolBox event naming rulers. Destroying the toolbox must leave the lesson screen up and
 * still answering calls.
 */
package com.nd.pad.presenter.toolbox;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(HostRunner.class)
public class ToolBoxTest {

    private static final String ICONS = "/sdcard/com.nd.pad.smartclass/h5/";

    @Test
    public void theStudentOpensAToolThatTheTeacherEnabled() throws Exception {
        // Top-level keys match the toolState keys of changeState, as with sub_tools; each content
        // entry is a tool inside its group.
        String menu = "{\"menu\":[{\"key\":\"sub_tools\",\"name\":\"Tools\",\"icon\":\"" + ICONS + "toolbox/icons/tools.png\","
                + "\"content\":[{\"key\":\"rulers\",\"name\":\"Rulers\",\"icon\":\"" + ICONS + "player_student/configuration/icons/rulers_72x72.png\"}]},"
                + "{\"key\":\"student_browser\",\"name\":\"Browser\",\"icon\":\"" + ICONS + "toolbox/icons/browser.png\"}]}";
        LessonPage page = new LessonPage();
        page.start("500 " + create("tool_box_stu", "TOOLBOX", menu),
                "300 page IcrJsBridge setPresenterVisibility {\"instanceId\":\"i1\",\"visible\":true}",
                "1000 " + send("changeState", "{\"toolState\":{\"sub_tools\":true}}"),
                // The toolbox button, then a group and its tool.
                "2000 draw 284,235 284,235",
                "3000 click Tools",
                "1000 click Rulers");

        // The event data is the key of the chosen tool, rulers, not its display name.
        assertEquals(Arrays.asList("{\"item\":\"rulers\"}"), page.await("StudentToolBox", 1));
        // Enabling the group showed its toast (it has faded since).
        assertTrue(shows(page.host.top().getWindow().getDecorView(), "Tools opened"));

        // The page destroys the toolbox and the lesson goes on: the screen stays up and answers.
        page.host.play("0 page IcrJsBridge destroyPresenter {\"instanceId\":\"i1\"}",
                "1000 page IcrJsBridge nativeLockScreen {\"lock\":true}");
        // Split with limit -1 keeps trailing pieces, so 3 pieces means two answers: the unlock
        // from start plus this lock.
        assertTrue(page.host.runUntil(() -> page.printed().split("nativeLockScreen answered", -1).length == 3, 10000));
        assertTrue(page.host.top() instanceof CoursewareDisplayUI);
    }

    /**
     * Searches the whole view tree depth-first and ORs together the match of every TextView.
     */
    private static boolean shows(View view, String text) {
        // contentEquals compares the text's characters, so a TextView holding styled text still
        // matches.
        boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
