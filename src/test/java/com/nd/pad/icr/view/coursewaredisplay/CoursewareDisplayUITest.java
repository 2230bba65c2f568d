/*
 * Places an already unpacked lesson and its zip on the tablet, then logs into a class whose start
 * message names that lesson. After the page reports onPageLoaded, it checks that the app calls
 * window.loadMain with the lesson's student main file, its _ref folder, the session and -1.
 */
package com.nd.pad.icr.view.coursewaredisplay;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class CoursewareDisplayUITest {

    @Test
    public void aLessonOnTheTabletIsHandedToThePlayerOnceItsPageHasLoaded() throws Exception {
        // The lesson is on the tablet from an earlier class: its zip and its unpacked folder.
        assertTrue(new File(PathConf.COURSEWARE_DIR, "lesson-1_S/pages").mkdirs());
        // Both the folder and the zip are named from the coursewareKey below with _S added.
        assertTrue(new File(PathConf.COURSEWARE_DOWNLOAD_DIR, "lesson-1_S.zip").createNewFile());
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // The start message has activityType 205 and an empty studentCoursewareMd5, carried as a
        // JSON string inside data.
        host.play(Classroom.loggedIn("{\"activityId\":\"cw-1\",\"activityType\":205,"
                + "\"data\":\"{\\\"coursewareKey\\\":\\\"lesson-1\\\",\\\"studentCoursewareMd5\\\":\\\"\\\"}\"}"));
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 40000));
        host.play("0 page IcrBridge onPageLoaded {}");

        // The two paths are URL-encoded, with each / turned into %2F, while the last two arguments
        // are plain strings.
        String main = "javascript:window.loadMain('%2Fsdcard%2Fcom.nd.pad.smartclass%2Fh5%2Flesson-1_S%2Fmain-student.xml',"
                + "'%2Fsdcard%2Fcom.nd.pad.smartclass%2Fh5%2Flesson-1_S%2F_ref', 'session-1','-1')";
        assertTrue(host.runUntil(() -> host.givenToPage().contains(main), 40000));
    }
}
