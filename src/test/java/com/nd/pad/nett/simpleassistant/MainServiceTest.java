/*
 * Waits for startup to reach the waiting screen, then registers a collector on the default
 * EventBus. It feeds an install command straight into CommunicationModule.onCmdFinish and checks
 * that exactly one install reply was posted, carrying res -4 and the command's session id.
 */
package com.nd.pad.nett.simpleassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.nett.simpleassistant.event.MessageEvent;
import com.nd.pad.nett.simpleassistant.module.CommunicationModule;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class MainServiceTest {

    /**
     * This EventBus library calls public methods named onEvent whose parameter type matches the
     * posted event, so the collector receives every MessageEvent reply.
     */
    public static class Replies {
        final List<String> sent = new ArrayList<>();

        public void onEvent(MessageEvent reply) {
            sent.add(reply.getString());
        }
    }

    @Test
    public void theTeachersInstallCommandIsRefusedWhileTheRomRefusesTheKey() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.launch();
        // Waiting for the waiting screen ensures startup has finished before the command arrives.
        assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 20000));
        Replies replies = new Replies();
        // Registering only now means replies posted during startup are not collected.
        EventBus.getDefault().register(replies);

        // The intranet channel hands on the teacher's command, as its native library does.
        CommunicationModule.onCmdFinish(1L, "{\"cmd\":\"install\",\"data\":{\"fullpath\":false,"
                + "\"filename\":\"com.nd.pad.smartclass_1475.apk\",\"sessionid\":7}}");

        assertEquals(1, replies.sent.size());
        JSONObject reply = new JSONObject(replies.sent.get(0));
        assertEquals("install", reply.getString("cmd"));
        assertEquals(-4, reply.getJSONObject("data").getInt("res"));
        // The session id 7 comes from the command's data, so the reply can be matched to the
        // command.
        assertEquals(7, reply.getJSONObject("data").getInt("sessionid"));
    }
}
