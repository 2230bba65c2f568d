/*
 * Opens a teaching page, where the lock view starts out visible. It checks that the page's
 * nativeLockScreen call with lock false hides that view and with lock true shows it again.
 */
package com.nd.pad.icr.model.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class LockScreenHelperTest {

    @Test
    public void thePageUnlocksAndLocksTheScreen() throws Exception {
        LessonPage lesson = new LessonPage().teaching();
        View locker = lesson.host.top().findViewById(R.id.lv_lockerview);
        assertEquals(View.VISIBLE, locker.getVisibility());

        lesson.play("0 page IcrJsBridge nativeLockScreen {\"lock\":false}");
        // Each change is polled for up to 5 s instead of being checked at once.
        assertTrue(lesson.host.runUntil(() -> locker.getVisibility() == View.GONE, 5000));
        lesson.play("0 page IcrJsBridge nativeLockScreen {\"lock\":true}");
        assertTrue(lesson.host.runUntil(() -> locker.getVisibility() == View.VISIBLE, 5000));
    }
}
