/*
 * Sends a lesson in two zip packages after an index that lists each package's md5. It then checks
 * that both are unpacked into the lesson's folder, that the student reports the received package
 * names to the teacher, and that the index request went out before the class state sync. The login
 * script is edited so the courseware info declares the multiple dispatch method.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Zips;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(HostRunner.class)
public class CoursewareBatchReceiveActTest {

    @Test
    public void theLessonComesInPackagesThatAreEachCheckedAndUnpacked() throws Exception {
        File main = Zips.zip("main-student.xml", "<main/>");
        File page = Zips.zip("pages/p2.xml", "<page/>");
        // The courseware entry (type 221, id cwb-1) is a JSON string inside "data", which is why
        // its quotes are escaped twice.
        String[] lines = Classroom.loggedIn("{\"activityId\":\"cwb-1\",\"activityType\":221,"
                + "\"data\":\"{\\\"coursewareKey\\\":\\\"lesson-1\\\",\\\"studentCoursewareMd5\\\":\\\"\\\"}\"}");
        // lines[1] is the second login script line; the replace inserts
        // "dispatchMethod":"multiple" ahead of the "versionName" key, and leaves the line
        // unchanged if that key is not in it.
        lines[1] = lines[1].replace("\"versionName\"", "\"dispatchMethod\":\"multiple\",\"versionName\"");
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(lines);
        // The index names "main" and "p2" match the "name" fields of the two file lines, and each
        // md5 is computed from the zip that is actually sent, so both packages pass the check.
        host.play("7000 cmd 221 index-1 {\"index\":[{\"name\":\"main\",\"md5\":\"" + Zips.md5(main)
                        + "\"},{\"name\":\"p2\",\"md5\":\"" + Zips.md5(page) + "\"}]}",
                "1000 file 221 cwb-1 {\"coursewareKey\":\"lesson-1\",\"name\":\"main\",\"studentCoursewareMd5\":\"-\"} " + main,
                "500 file 221 cwb-1 {\"coursewareKey\":\"lesson-1\",\"name\":\"p2\",\"studentCoursewareMd5\":\"-\"} " + page);
        host.launch();

        File lesson = new File(PathConf.COURSEWARE_DIR, "lesson-1_S");
        assertTrue(host.runUntil(() -> new File(lesson, "pages/p2.xml").exists() && new File(lesson, "main-student.xml").exists(), 40000));
        // The expected report lists the package names in index order, main then p2, with type 1.
        assertTrue(host.sentToTeacher().stream().anyMatch(m -> m.getActivityType() == 221
                && "{\"type\":1,\"list\":[\"main\",\"p2\"]}".equals(m.getProperties())));
        // The p2 package stays in the download folder under the plain lesson key, while the
        // unpacked files go to the key with the "_S" suffix.
        assertTrue(new File(PathConf.COURSEWARE_DOWNLOAD_DIR, "lesson-1/p2.zip").exists());
        // The index is asked for as the student logs in, before the class state is synced.
        List<Integer> types = host.sentToTeacher().stream().map(NetworkMessage::getActivityType).toList();
        // If 211 is never sent, indexOf returns -1 and the comparison fails, so this also requires
        // the state sync to happen.
        assertTrue(types.indexOf(221) >= 0 && types.indexOf(221) < types.indexOf(211));
    }
}
