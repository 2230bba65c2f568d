/*
 * Puts a courseware activity (type 205) into the login state and answers it with a zip whose md5
 * matches the one in the activity data. It then checks that the zip is kept and unpacked into the
 * lesson folder, and that it was requested before the class state sync.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Zips;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(HostRunner.class)
public class CoursewareReceiveActTest {

    @Test
    public void theLessonAskedForAtLoginArrivesAndIsUnpacked() throws Exception {
        File zip = Zips.zip("main-student.xml", "<main/>", "pages/p1.xml", "<page/>");
        // The md5 in the info is taken from the very zip that is sent, so the received file passes
        // the comparison.
        String info = "{\"coursewareKey\":\"lesson-1\",\"studentCoursewareMd5\":\"" + Zips.md5(zip) + "\"}";
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // JSONObject.quote turns info into a JSON string literal with its quotes escaped, because
        // "data" holds the courseware info as text.
        host.play(Classroom.loggedIn("{\"activityId\":\"cw-1\",\"activityType\":205,\"data\":" + JSONObject.quote(info) + "}"));
        host.play("on 205 300 file 205 cw-1 " + info + " " + zip);
        host.launch();

        File page = new File(PathConf.COURSEWARE_DIR, "lesson-1_S/pages/p1.xml");
        // The unpacked page is polled because it appears only after the transfer and the
        // extraction finish.
        assertTrue(host.runUntil(page::exists, 40000));
        assertTrue(new File(PathConf.COURSEWARE_DOWNLOAD_DIR, "lesson-1_S.zip").exists());
        // The lesson is asked for as the student logs in, before the class state is synced.
        List<Integer> types = host.sentToTeacher().stream().map(NetworkMessage::getActivityType).toList();
        // indexOf gives -1 for a missing type, so this fails both when 205 is never sent and when
        // 211 never follows it.
        assertTrue(types.indexOf(205) >= 0 && types.indexOf(205) < types.indexOf(211));
    }
}
