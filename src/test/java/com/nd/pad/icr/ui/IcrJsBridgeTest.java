/*
 * Plays a batch of simple bridge calls from the page in one script and then checks each reply, log
 * line and side effect. Queries are checked by the exact answer string the page receives. log and
 * logForTest are checked through Robolectric's captured logs, and vibrate through the shadow
 * vibrator. vibrate is played last, so its answer showing up is taken as the sign that the whole
 * batch has been handled.
 */
package com.nd.pad.icr.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(HostRunner.class)
public class IcrJsBridgeTest {

    @Test
    public void thePageAsksTheAppAndHandsItLogsAndVibrations() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 40000));
        host.play("0 page IcrJsBridge getCurrentUserInfo {}",
                "100 page IcrJsBridge getPlayMode {}",
                "100 page IcrJsBridge getAppVersion {}",
                "100 page IcrJsBridge getAppInfo {\"appId\":\"com.nd.pad.smartclass\"}",
                "100 page IcrJsBridge getMasterSystemTime {}",
                "100 page IcrJsBridge prepareSaveWebLog {}",
                "100 page IcrJsBridge cancelSaveWebLog {}",
                "100 page IcrJsBridge getSubjectToolInfo {\"toolKey\":\"rulers\"}",
                "100 page IcrJsBridge log {\"level\":\"w\",\"message\":\"page warns\"}",
                "100 page IcrJsBridge logForTest {\"message\":\"page test log\"}",
                "100 page IcrJsBridge vibrate {}");

        // The next wait polls this same list, so later answers must appear in it for the wait to
        // end.
        List<String> page = host.givenToPage();
        // The prefix ends in a space so that it matches whatever vibrate answers; only the
        // answer's arrival matters here.
        assertTrue(host.runUntil(() -> page.stream().anyMatch(p -> p.startsWith("IcrJsBridge.vibrate ")), 40000));
        // The expected version is read from the package manager at run time, so no version number
        // is fixed in the test.
        int version = AppApplication.getAppContext().getPackageManager().getPackageInfo("com.nd.pad.smartclass", 0).versionCode;
        // name and group are expected to be empty strings for this classroom.
        assertTrue(page.contains("IcrJsBridge.getCurrentUserInfo answered "
                + "{\"userType\":\"STUDENT\",\"studentId\":\"u1\",\"name\":\"\",\"group\":\"\",\"isProjector\":false}"));
        assertTrue(page.contains("IcrJsBridge.getPlayMode answered {\"isPreview\":false}"));
        assertTrue(page.contains("IcrJsBridge.getAppVersion answered {\"version\":" + version + "}"));
        assertTrue(page.contains("IcrJsBridge.getAppInfo answered {\"isInstalled\":true}"));
        // The time varies from run to run, so it is only required to have 13 digits, the length a
        // millisecond epoch count has for current dates.
        assertTrue(page.stream().anyMatch(p -> p.matches("IcrJsBridge.getMasterSystemTime answered \\{\"time\":\\d{13}}")));
        assertTrue(page.contains("IcrJsBridge.prepareSaveWebLog answered {\"taskId\":\"1\"}"));
        // cancelSaveWebLog answers with no data, which reaches the page as null.
        assertTrue(page.contains("IcrJsBridge.cancelSaveWebLog answered null"));
        // The url is expected as tools\/rulers because the Android JSON writer escapes forward
        // slashes.
        assertTrue(page.contains("IcrJsBridge.getSubjectToolInfo answered {\"moduleCode\":\"rulers\",\"url\":\"tools\\/rulers\",\"version\":\"1.0.0\"}"));
        // endsWith allows text before the page's message in the logged line.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("page warns")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("page test log")));
        Vibrator vibrator = (Vibrator) AppApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // getMilliseconds holds the duration recorded for the last vibrate call, so any positive
        // value shows that a vibration was started.
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
    }
}
