/*
 * Deletes the unpacked student player folder once the app reaches the waiting screen, then logs
 * into a class. It checks that the app unpacks the player again, loads its mobile_index.html and
 * restores version.txt.
 */
package com.nd.pad.icr.utils;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class IcPlayerHelperTest {

    @Test
    public void aPlayerGoneFromTheTabletIsUnpackedAgainForTheLesson() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 20000));
        File player = new File(PathConf.COURSEWARE_DIR, "player_student");
        // The deletion comes after launch, so any unpacking done at start-up is undone and only
        // the lesson path can bring the folder back.
        assertTrue(FileUtils.deleteDirectory(player.getPath()));
        host.play(Classroom.loggedIn());

        // The URL is matched as a prefix ending in ?, so any query the app appends is accepted.
        String index = "file://" + new File(player, "mobile_index.html") + "?";
        assertTrue(host.runUntil(() -> host.givenToPage().stream().anyMatch(page -> page.startsWith(index)), 40000));
        assertTrue(new File(player, "version.txt").exists());
    }
}
