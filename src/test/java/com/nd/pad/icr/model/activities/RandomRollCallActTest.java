/*
 * Checks that a random roll-call notice (type 230) on a teaching lesson page makes the success
 * hint visible.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class RandomRollCallActTest {

    @Test
    public void theStudentSeesTheyArePicked() throws Exception {
        LessonPage lesson = new LessonPage().teaching();
        // The hint view is looked up before the command arrives, and then that same view is polled
        // until it is shown.
        View picked = lesson.host.top().findViewById(R.id.iv_success_hint);

        lesson.play("0 cmd 230 roll-1 {\"type\":\"notice\"}");
        assertTrue(lesson.host.runUntil(() -> picked.isShown(), 5000));
    }
}
