/*
 * Has the page hand base64 picture data to saveFile and then follows both replies. The app fires a
 * SaveFileCallback event whose data names the saved files and a taskId, and the bridge call itself
 * answers with that same taskId. The test unwraps the event, decodes the first file from disk and
 * ties the two replies together by taskId.
 */
package com.nd.pad.icr.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class IcrJsBridgeSaveFileTest {

    @Test
    public void thePagesPicturesAreSavedAndTheirFilesHandedBack() throws Exception {
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI, 40000));
        host.play("0 page IcrJsBridge saveFile {\"data\":[\"" + png + "\"]}");

        String prefix = "NativeInterface.triggerEvent(\"SaveFileCallback\",";
        assertTrue(host.runUntil(() -> host.givenToPage().stream().anyMatch(p -> p.startsWith(prefix)), 40000));
        String event = host.givenToPage().stream().filter(p -> p.startsWith(prefix)).findFirst().get();
        // The event's second argument is a JS string literal that holds JSON. Cutting the prefix
        // and the trailing ); leaves that literal. Making it the value of key e lets JSONObject
        // undo the escaping, and the resulting string is then parsed again as the event data.
        JSONObject data = new JSONObject(new JSONObject("{\"e\":" + event.substring(prefix.length(), event.length() - 2) + "}").getString("e"));
        Bitmap saved = BitmapFactory.decodeFile(data.getJSONArray("files").getString(0));
        // decodeFile gives null for a missing or undecodable file, so a bad file ends this test
        // with an exception rather than a false assertion.
        assertTrue(saved.getWidth() == 1 && saved.getHeight() == 1);
        // The call's own answer must repeat the taskId from the event, which links the two
        // replies.
        assertTrue(host.givenToPage().contains("IcrJsBridge.saveFile answered {\"taskId\":\"" + data.getString("taskId") + "\"}"));
    }
}
