/*
 * Checks that a VR play command (type 399) on a teaching lesson page pops up a window telling the
 * student to put on the headset.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class PlayVRActTest {

    @Test
    public void theStudentIsToldToPutOnTheHeadset() throws Exception {
        LessonPage lesson = new LessonPage().teaching();
        // Only the "op" value "play" is sent with the command.
        lesson.play("0 cmd 399 vr-1 {\"op\":\"play\"}");
        assertTrue(lesson.shows("window popup: The teacher started a VR class. Put on your VR headset.", 5000));
    }
}
