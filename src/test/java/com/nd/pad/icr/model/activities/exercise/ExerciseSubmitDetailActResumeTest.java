/*
 * Sends pause, resume and a type 307 detail request to an exam page, then has the page submit one
 * answer file. It checks that the file goes to the teacher, and that no log line contains the
 * marker text checked at the end.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class ExerciseSubmitDetailActResumeTest {

    @Test
    public void aResumeBeforeTheUploadLetsTheUploadRunUnpaused() throws Exception {
        LessonPage lesson = new LessonPage().exam();
        // Debug logs are turned on, so an absent log line means that code path never ran, not that
        // logging was off.
        LogUtils.setIsDebugLogOpen(true);
        lesson.play("0 cmd 307 ex-1 {\"type\":\"pause\"}",
                "0 cmd 307 ex-1 {\"type\":\"resume\"}",
                "0 cmd 307 ex-1 {\"type\":\"get_detail\",\"requestId\":\"q1\",\"extra\":\"e\"}");
        assertTrue(lesson.shows("triggerEvent(\"DispatcherH5\",\"{\\\"eventName\\\":\\\"SubmitDetail\\\"", 5000));

        lesson.play("0 page IcrJsBridge sendEvent {\"eventName\":\"SubmitDetail\",\"eventData\":{\"type\":\"submit\",\"value\":"
                + "{\"requestId\":\"q1\",\"answerFiles\":[{\"url\":\"" + LessonPage.file(new byte[] {1, 2, 3}) + "\",\"type\":\"png\"}]}}}");
        assertTrue(lesson.shows("app -> teacher: 307 ex-1", 5000));
        // ShadowLog holds everything logged through Android's log during the Robolectric run.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("立刻暂停")));
    }
}
