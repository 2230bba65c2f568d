/*
 * Walks a native tool through its whole lifecycle as the page drives it over the bridge.
 * createPresenter with presenterId draft adds the draft view, sendToPresenter and
 * setPresenterVisibility reach it by instanceId d1, and destroyPresenter removes it. The
 * instanceId is the only link between the four calls, so all of them must use the same value.
 */
package com.nd.pad.icr.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nd.pad.icr.draft.R;
import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class IcrJsBridgePresenterTest {

    @Test
    public void thePageCreatesTalksToHidesAndDestroysANativeTool() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 40000));
        host.play("0 page IcrJsBridge createPresenter {\"presenterId\":\"draft\",\"instanceId\":\"d1\"}");
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.dv_draft_view) != null, 5000));
        host.play("0 page IcrJsBridge sendToPresenter {\"instanceId\":\"d1\",\"type\":\"DCE_GetPoint\"}",
                "0 page IcrJsBridge setPresenterVisibility {\"instanceId\":\"d1\",\"visible\":false}");
        // The two steps are played together and either one may land first, so both effects are
        // awaited in one condition. The answer is matched only by its prefix because its data is
        // not checked.
        assertTrue(host.runUntil(() -> host.givenToPage().stream().anyMatch(p -> p.startsWith("NativeInterface.triggerEvent(\"DCE_GetPoint\""))
                && !host.top().findViewById(R.id.dv_draft_view).isShown(), 5000));
        host.play("0 page IcrJsBridge destroyPresenter {\"instanceId\":\"d1\"}");
        // A null from findViewById shows that the view was removed from the hierarchy, not just
        // hidden.
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.dv_draft_view) == null, 5000));
    }
}
