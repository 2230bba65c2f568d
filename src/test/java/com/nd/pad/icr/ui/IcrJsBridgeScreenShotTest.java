/*
 * Asks the page bridge for a screenShot of a region, given in page coordinates together with the
 * page size and an output size, and checks both replies. One reply is a ScreenShotCallback event
 * naming a webp file under the user data folder, and the other is the call's answer carrying the
 * event's taskId.
 */
package com.nd.pad.icr.ui;

import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class IcrJsBridgeScreenShotTest {

    @Test
    public void aScreenShotOfAPartOfThePageIsSavedAndItsFileHandedBack() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 40000));
        // The region is 100 by 100 at the origin of a 1280 by 800 page and is to be scaled to 50
        // by 50. Only the resulting file is checked, not its pixel size.
        host.play("0 page IcrJsBridge screenShot {\"left\":0,\"top\":0,\"width\":100,\"height\":100,"
                + "\"outputWidth\":50,\"outputHeight\":50,\"pageWidth\":1280,\"pageHeight\":800}");

        String prefix = "NativeInterface.triggerEvent(\"ScreenShotCallback\",";
        assertTrue(host.runUntil(() -> host.givenToPage().stream().anyMatch(p -> p.startsWith(prefix)), 40000));
        String event = host.givenToPage().stream().filter(p -> p.startsWith(prefix)).findFirst().get();
        // Removes the prefix and the closing ); to leave the event's JSON string literal. That
        // literal is decoded as the value of key e and then parsed a second time as the event
        // data.
        JSONObject data = new JSONObject(new JSONObject("{\"e\":" + event.substring(prefix.length(), event.length() - 2) + "}").getString("e"));
        File file = new File(data.getString("file"));
        // File.length is 0 for a missing file, so the size check also proves the file exists under
        // PathConf.USER_DATA with a .webp name.
        assertTrue(file.getPath().startsWith(PathConf.USER_DATA) && file.getName().endsWith(".webp") && file.length() > 0);
        assertTrue(host.givenToPage().contains("IcrJsBridge.screenShot answered {\"taskId\":\"" + data.getString("taskId") + "\"}"));
    }
}
